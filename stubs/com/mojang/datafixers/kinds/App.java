/* Stand-in for DataFixerUpper: App, a value of type F<A>. */
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {
}
