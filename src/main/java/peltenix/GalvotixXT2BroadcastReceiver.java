/*
 * Broadcast receiver that forwards onReceive to managed code and can be built in two ways. The
 * no-argument form lets Android instantiate it, and the form taking a ScanManager passes that
 * object to the matching managed constructor. Loading the class registers the managed type before
 * either constructor runs.
 */
package peltenix;

public class GalvotixXT2BroadcastReceiver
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
		mono.android.Runtime.register ("TicketMaster.Droid.Scanning.BroadcastReceivers.GalvotixXT2BroadcastReceiver, TicketMaster.Droid", GalvotixXT2BroadcastReceiver.class, __md_methods);
	}


	public GalvotixXT2BroadcastReceiver ()
	{
		super ();
		// The empty signature selects the parameterless managed constructor, and activation is
		// skipped for subclasses.
		if (getClass () == GalvotixXT2BroadcastReceiver.class)
			mono.android.TypeManager.Activate ("TicketMaster.Droid.Scanning.BroadcastReceivers.GalvotixXT2BroadcastReceiver, TicketMaster.Droid", "", this, new java.lang.Object[] {  });
	}


	public GalvotixXT2BroadcastReceiver (device.sdk.ScanManager manager)
	{
		super ();
		// The signature string names the managed ScanManager type, so the managed constructor
		// taking it is chosen. The manager travels in the argument array and is not kept in a Java
		// field.
		if (getClass () == GalvotixXT2BroadcastReceiver.class)
			mono.android.TypeManager.Activate ("TicketMaster.Droid.Scanning.BroadcastReceivers.GalvotixXT2BroadcastReceiver, TicketMaster.Droid", "Device.Sdk.ScanManager, TicketMaster.Droid.XT2ScannerBinding", this, new java.lang.Object[] { manager });
	}


	@Override
	public void onReceive (android.content.Context context, android.content.Intent intent)
	{
		n_onReceive (context, intent);
	}

	private native void n_onReceive (android.content.Context context, android.content.Intent intent);

	/**
	 * Reference holder for the runtime, created lazily and only cleared, never replaced.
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
