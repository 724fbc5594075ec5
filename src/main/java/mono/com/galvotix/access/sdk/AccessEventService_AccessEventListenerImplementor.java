/*
 * Bridges access-state callbacks from Java into Mono managed code. Loading the class registers the
 * native method with the managed listener type, construction creates the managed peer, and each
 * onAccessStateChanged call crosses into managed code through the native method.
 */
package mono.com.galvotix.access.sdk;

public class AccessEventService_AccessEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.galvotix.access.sdk.AccessEventService.AccessEventListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry gives the native method name, its JNI signature, the handler getter and the
		// managed invoker type, and registration binds n_onAccessStateChanged from it.
		__md_methods = 
			"n_onAccessStateChanged:(Lcom/galvotix/access/sdk/AccessEventService;Lcom/galvotix/access/sdk/AccessEventService$AccessState;)V:GetOnAccessStateChanged_Lcom_galvotix_access_sdk_AccessEventService_Lcom_galvotix_access_sdk_AccessEventService_AccessState_Handler:Com.Galvotix.Access.Sdk.AccessEventService/IAccessEventListenerInvoker, TicketMaster.Droid.GT1Binding\n" +
			"";
		mono.android.Runtime.register ("Com.Galvotix.Access.Sdk.AccessEventService+IAccessEventListenerImplementor, TicketMaster.Droid.GT1Binding", AccessEventService_AccessEventListenerImplementor.class, __md_methods);
	}
	
	
	public AccessEventService_AccessEventListenerImplementor ()
	{
		super ();
		// Only the exact class activates here, so a subclass that activates its own managed type
		// does not create a second peer.
		if (getClass () == AccessEventService_AccessEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Galvotix.Access.Sdk.AccessEventService+IAccessEventListenerImplementor, TicketMaster.Droid.GT1Binding", "", this, new java.lang.Object[] {  });
	}
	

	public void onAccessStateChanged (com.galvotix.access.sdk.AccessEventService service, com.galvotix.access.sdk.AccessEventService.AccessState state)
	{
		n_onAccessStateChanged (service, state);
	}

	private native void n_onAccessStateChanged (com.galvotix.access.sdk.AccessEventService service, com.galvotix.access.sdk.AccessEventService.AccessState state);

	private java.util.ArrayList refList;
	/**
	 * Keeps Java objects strongly reachable for the managed peer, so they are not collected while
	 * only managed code refers to them.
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
