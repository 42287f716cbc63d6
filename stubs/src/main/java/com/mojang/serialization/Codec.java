// Stand-in for DataFixerUpper's Codec: only the STRING codec, which the mod hands to OptionInstance.
package com.mojang.serialization;

public interface Codec<A> {
    Codec<String> STRING = new Codec<>() {};
}
