/*
 * Forwards portal lock-state callbacks from Java to a managed handler. The class is registered
 * once when it loads, its managed peer is created on construction, and each callback reaches
 * managed code through the native method.
 */
package mono.com.galvotix.access.sdk;

public class Portal_PortalEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.galvotix.access.sdk.Portal.PortalEventListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onPortalLockStateChanged:(Lcom/galvotix/access/sdk/Portal;I)V:GetOnPortalLockStateChanged_Lcom_galvotix_access_sdk_Portal_IHandler:Com.Galvotix.Access.Sdk.Portal/IPortalEventListenerInvoker, TicketMaster.Droid.GT1Binding\n" +
			"";
		mono.android.Runtime.register ("Com.Galvotix.Access.Sdk.Portal+IPortalEventListenerImplementor, TicketMaster.Droid.GT1Binding", Portal_PortalEventListenerImplementor.class, __md_methods);
	}
	
	
	public Portal_PortalEventListenerImplementor ()
	{
		super ();
		if (getClass () == Portal_PortalEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Galvotix.Access.Sdk.Portal+IPortalEventListenerImplementor, TicketMaster.Droid.GT1Binding", "", this, new java.lang.Object[] {  });
	}
	

	/**
	 * The int lock state is passed through unchanged, and no range is checked on the Java side.
	 */
	public void onPortalLockStateChanged (com.galvotix.access.sdk.Portal portal, int lockState)
	{
		n_onPortalLockStateChanged (portal, lockState);
	}

	private native void n_onPortalLockStateChanged (com.galvotix.access.sdk.Portal portal, int lockState);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created only on first use, and each added object stays reachable until
		// monodroidClearReferences runs.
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
