/*
 * Android broadcast receiver whose onReceive is handled entirely in managed code. Loading the
 * class registers the managed receiver type, and construction, whether by the system or by code,
 * activates its managed peer.
 */
package peltenix;

public class GalvotixGT1HeartbeatReceiver
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	// Registers the managed peer type and its native method bindings with the Mono runtime.
	static {
		__md_methods = 
			"n_onReceive:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("TicketMaster.Droid.Scanning.BroadcastReceivers.GalvotixGT1HeartbeatReceiver, TicketMaster.Droid", GalvotixGT1HeartbeatReceiver.class, __md_methods);
	}


	public GalvotixGT1HeartbeatReceiver ()
	{
		super ();
		// Activation runs only for the exact class, which selects the parameterless managed
		// constructor.
		if (getClass () == GalvotixGT1HeartbeatReceiver.class)
			mono.android.TypeManager.Activate ("TicketMaster.Droid.Scanning.BroadcastReceivers.GalvotixGT1HeartbeatReceiver, TicketMaster.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onReceive (android.content.Context context, android.content.Intent intent)
	{
		// Context and intent reach the managed handler exactly as received, and no intent action
		// is filtered on the Java side.
		n_onReceive (context, intent);
	}

	private native void n_onReceive (android.content.Context context, android.content.Intent intent);

	/**
	 * Holds objects added by the runtime so they stay reachable while this receiver is. The list
	 * is created only on first use.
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
