/*
 * Listens for both access-state and portal lock-state events from the SDK and hands them to one
 * managed object. The static block registers two native methods, one per callback, against the
 * same managed type. The constructor activates that object, and each override forwards its
 * arguments to its native counterpart.
 */
package lornelix;

public class GalvotixAccessService_TurnstileEventListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.galvotix.access.sdk.AccessEventService.AccessEventListener,
		com.galvotix.access.sdk.Portal.PortalEventListener
{
	public static final String __md_methods;
	// Registers the managed peer type and its native method bindings with the Mono runtime.
	static {
		// Two entries, one per implemented SDK interface, each name the invoker of the interface
		// they come from. The newline after each entry separates them.
		__md_methods = 
			"n_onAccessStateChanged:(Lcom/galvotix/access/sdk/AccessEventService;Lcom/galvotix/access/sdk/AccessEventService$AccessState;)V:GetOnAccessStateChanged_Lcom_galvotix_access_sdk_AccessEventService_Lcom_galvotix_access_sdk_AccessEventService_AccessState_Handler:Com.Galvotix.Access.Sdk.AccessEventService/IAccessEventListenerInvoker, TicketMaster.Droid.GT1Binding\n" +
			"n_onPortalLockStateChanged:(Lcom/galvotix/access/sdk/Portal;I)V:GetOnPortalLockStateChanged_Lcom_galvotix_access_sdk_Portal_IHandler:Com.Galvotix.Access.Sdk.Portal/IPortalEventListenerInvoker, TicketMaster.Droid.GT1Binding\n" +
			"";
		mono.android.Runtime.register ("TicketMaster.Droid.Scanning.GalvotixGT1Integration.GalvotixAccessService+TurnstileEventListener, TicketMaster.Droid", GalvotixAccessService_TurnstileEventListener.class, __md_methods);
	}


	public GalvotixAccessService_TurnstileEventListener ()
	{
		super ();
		// Activation is skipped for subclasses so they can activate their own managed type.
		// Otherwise the parameterless managed constructor runs.
		if (getClass () == GalvotixAccessService_TurnstileEventListener.class)
			mono.android.TypeManager.Activate ("TicketMaster.Droid.Scanning.GalvotixGT1Integration.GalvotixAccessService+TurnstileEventListener, TicketMaster.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onAccessStateChanged (com.galvotix.access.sdk.AccessEventService service, com.galvotix.access.sdk.AccessEventService.AccessState state)
	{
		n_onAccessStateChanged (service, state);
	}

	private native void n_onAccessStateChanged (com.galvotix.access.sdk.AccessEventService service, com.galvotix.access.sdk.AccessEventService.AccessState state);


	@Override
	public void onPortalLockStateChanged (com.galvotix.access.sdk.Portal portal, int lockState)
	{
		// lockState is passed on as the raw int from the SDK, and this class gives it no meaning.
		n_onPortalLockStateChanged (portal, lockState);
	}

	private native void n_onPortalLockStateChanged (com.galvotix.access.sdk.Portal portal, int lockState);

	/**
	 * Backing list for the runtime's reference tracking, created on the first call to
	 * monodroidAddReference.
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
