// Stand-in for the old AdMob SDK (not served by any registry): the members the game calls.
package com.google.ads;

public interface Ad {
}
