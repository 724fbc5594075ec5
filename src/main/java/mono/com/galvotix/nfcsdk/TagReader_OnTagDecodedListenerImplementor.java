/*
 * Does the same job as the access SDK tag listener, but is bound to the nfcsdk package types, so
 * the two classes register under different managed names.
 */
package mono.com.galvotix.nfcsdk;

public class TagReader_OnTagDecodedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.galvotix.nfcsdk.TagReader$OnTagDecodedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_OnTagDecoded:([Lcom/galvotix/nfcsdk/TagResult;)V:GetOnTagDecoded_arrayLcom_galvotix_nfcsdk_TagResult_Handler:Com.Galvotix.Nfcsdk.TagReader/IOnTagDecodedListenerInvoker, TicketMaster.Droid.GT1Binding\n" +
			"";
		mono.android.Runtime.register ("Com.Galvotix.Nfcsdk.TagReader+IOnTagDecodedListenerImplementor, TicketMaster.Droid.GT1Binding", TagReader_OnTagDecodedListenerImplementor.class, __md_methods);
	}
	
	
	public TagReader_OnTagDecodedListenerImplementor ()
	{
		super ();
		// The exact-class check leaves activation to subclasses, which would otherwise create the
		// managed peer twice.
		if (getClass () == TagReader_OnTagDecodedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Galvotix.Nfcsdk.TagReader+IOnTagDecodedListenerImplementor, TicketMaster.Droid.GT1Binding", "", this, new java.lang.Object[] {  });
	}
	

	public void OnTagDecoded (com.galvotix.nfcsdk.TagResult[] results)
	{
		n_OnTagDecoded (results);
	}

	private native void n_OnTagDecoded (com.galvotix.nfcsdk.TagResult[] results);

	private java.util.ArrayList refList;
	/**
	 * Holds Java objects for the managed peer, so they are not collected while only managed code
	 * refers to them.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
