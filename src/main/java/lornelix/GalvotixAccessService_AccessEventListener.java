/*
 * Carries access-state callbacks from the SDK's listener interface into managed code. Loading the
 * class registers the type and its one native method with the Mono runtime. Construction creates
 * the paired managed object, and onAccessStateChanged then forwards to that object through the
 * native binding.
 */
package lornelix;

public class GalvotixAccessService_AccessEventListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.galvotix.access.sdk.AccessEventService.AccessEventListener
{
	public static final String __md_methods;
	// Registers the managed peer type and its native method bindings with the Mono runtime.
	static {
		// Holds one colon-separated entry per bound method: the native name, the JNI signature,
		// the managed handler getter and the invoker type. A newline ends each entry.
		__md_methods = 
			"n_onAccessStateChanged:(Lcom/galvotix/access/sdk/AccessEventService;Lcom/galvotix/access/sdk/AccessEventService$AccessState;)V:GetOnAccessStateChanged_Lcom_galvotix_access_sdk_AccessEventService_Lcom_galvotix_access_sdk_AccessEventService_AccessState_Handler:Com.Galvotix.Access.Sdk.AccessEventService/IAccessEventListenerInvoker, TicketMaster.Droid.GT1Binding\n" +
			"";
		mono.android.Runtime.register ("TicketMaster.Droid.Scanning.GalvotixGT1Integration.GalvotixAccessService+AccessEventListener, TicketMaster.Droid", GalvotixAccessService_AccessEventListener.class, __md_methods);
	}


	public GalvotixAccessService_AccessEventListener ()
	{
		super ();
		// Only the exact class activates here, which leaves a subclass to activate its own managed
		// type. The empty signature and the empty argument array select the parameterless managed
		// constructor.
		if (getClass () == GalvotixAccessService_AccessEventListener.class)
			mono.android.TypeManager.Activate ("TicketMaster.Droid.Scanning.GalvotixGT1Integration.GalvotixAccessService+AccessEventListener, TicketMaster.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onAccessStateChanged (com.galvotix.access.sdk.AccessEventService service, com.galvotix.access.sdk.AccessEventService.AccessState state)
	{
		n_onAccessStateChanged (service, state);
	}

	private native void n_onAccessStateChanged (com.galvotix.access.sdk.AccessEventService service, com.galvotix.access.sdk.AccessEventService.AccessState state);

	/**
	 * Keeps objects added by the runtime reachable from the Java side until
	 * monodroidClearReferences empties the list. The list is created on the first add.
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
