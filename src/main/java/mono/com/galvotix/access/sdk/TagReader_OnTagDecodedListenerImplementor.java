/*
 * Routes decoded-tag callbacks from Java to a managed handler. Loading the class registers
 * n_OnTagDecoded against the managed listener type, construction activates the managed peer, and
 * OnTagDecoded passes each results array straight across.
 */
package mono.com.galvotix.access.sdk;

public class TagReader_OnTagDecodedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.galvotix.access.sdk.TagReader$OnTagDecodedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_OnTagDecoded:([Lcom/galvotix/access/sdk/TagResult;)V:GetOnTagDecoded_arrayLcom_galvotix_access_sdk_TagResult_Handler:Com.Galvotix.Access.Sdk.TagReader/IOnTagDecodedListenerInvoker, TicketMaster.Droid.GT1Binding\n" +
			"";
		mono.android.Runtime.register ("Com.Galvotix.Access.Sdk.TagReader+IOnTagDecodedListenerImplementor, TicketMaster.Droid.GT1Binding", TagReader_OnTagDecodedListenerImplementor.class, __md_methods);
	}
	
	
	public TagReader_OnTagDecodedListenerImplementor ()
	{
		super ();
		if (getClass () == TagReader_OnTagDecodedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Galvotix.Access.Sdk.TagReader+IOnTagDecodedListenerImplementor, TicketMaster.Droid.GT1Binding", "", this, new java.lang.Object[] {  });
	}
	

	/**
	 * The array reference itself is handed over, so a null or empty array reaches the managed
	 * handler as it is.
	 */
	public void OnTagDecoded (com.galvotix.access.sdk.TagResult[] results)
	{
		n_OnTagDecoded (results);
	}

	private native void n_OnTagDecoded (com.galvotix.access.sdk.TagResult[] results);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing empties the list but keeps it allocated, and before any add the list is null,
		// so nothing happens.
		if (refList != null)
			refList.clear ();
	}
}
