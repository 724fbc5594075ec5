/*
 * Carries decoded-tag callbacks from the SDK's reader into managed code. Loading the class
 * registers the type, construction creates the managed peer, and OnTagDecoded passes the result
 * array unchanged to the native binding.
 */
package lornelix;

public class GalvotixAccessService_TagReaderListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.galvotix.access.sdk.TagReader$OnTagDecodedListener
{
	public static final String __md_methods;
	// Registers the managed peer type and its native method bindings with the Mono runtime.
	static {
		__md_methods = 
			"n_OnTagDecoded:([Lcom/galvotix/access/sdk/TagResult;)V:GetOnTagDecoded_arrayLcom_galvotix_access_sdk_TagResult_Handler:Com.Galvotix.Access.Sdk.TagReader/IOnTagDecodedListenerInvoker, TicketMaster.Droid.GT1Binding\n" +
			"";
		mono.android.Runtime.register ("TicketMaster.Droid.Scanning.GalvotixGT1Integration.GalvotixAccessService+TagReaderListener, TicketMaster.Droid", GalvotixAccessService_TagReaderListener.class, __md_methods);
	}


	public GalvotixAccessService_TagReaderListener ()
	{
		super ();
		// Activation runs only for the exact class, and the empty signature selects the
		// parameterless managed constructor.
		if (getClass () == GalvotixAccessService_TagReaderListener.class)
			mono.android.TypeManager.Activate ("TicketMaster.Droid.Scanning.GalvotixGT1Integration.GalvotixAccessService+TagReaderListener, TicketMaster.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void OnTagDecoded (com.galvotix.access.sdk.TagResult[] results)
	{
		// The array goes across as given, whether it is null, empty or full, because the Java side
		// performs no check on it.
		n_OnTagDecoded (results);
	}

	private native void n_OnTagDecoded (com.galvotix.access.sdk.TagResult[] results);

	/**
	 * Holds objects that the runtime needs kept reachable from Java. It is created lazily, and
	 * clearing empties it but never sets it back to null.
	 */
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
