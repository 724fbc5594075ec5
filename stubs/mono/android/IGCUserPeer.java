package mono.android;

/**
 * Stand-in for Xamarin.Android's Mono runtime (not available here): the interface every Java peer
 * of a managed object implements.
 */
public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
