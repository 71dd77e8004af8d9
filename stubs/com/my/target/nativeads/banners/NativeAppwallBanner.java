// Stand-in for myTarget's appwall banner (com.my.target.nativeads.banners.NativeAppwallBanner), which no reachable
// registry serves; the stand-in loader never delivers one.
package com.my.target.nativeads.banners;

public class NativeAppwallBanner {
}
