// Stand-in for the maker's map SDK (a native map renderer that can't be had): nothing to set up,
// so nothing to tear down.
package qunar.sdk.mapapi;

public class SDKInitializer {
    public static void destroy() {
        // No renderer in the stand-in, nothing to release.
    }
}
