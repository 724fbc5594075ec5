/*
 * Broadcast receiver that forwards onReceive to managed code. Loading the class registers the
 * managed type, and the constructor activates its managed peer so that broadcasts arriving later
 * have a managed object to handle them.
 */
package peltenix;

public class GalvotixXM70BroadcastReceiver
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
		mono.android.Runtime.register ("TicketMaster.Droid.Scanning.BroadcastReceivers.GalvotixXM70BroadcastReceiver, TicketMaster.Droid", GalvotixXM70BroadcastReceiver.class, __md_methods);
	}


	public GalvotixXM70BroadcastReceiver ()
	{
		super ();
		// A subclass skips this activation. For this class the empty signature selects the
		// parameterless managed constructor.
		if (getClass () == GalvotixXM70BroadcastReceiver.class)
			mono.android.TypeManager.Activate ("TicketMaster.Droid.Scanning.BroadcastReceivers.GalvotixXM70BroadcastReceiver, TicketMaster.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onReceive (android.content.Context context, android.content.Intent intent)
	{
		// Incoming broadcasts are not inspected here, and both arguments pass straight through to
		// the native binding.
		n_onReceive (context, intent);
	}

	private native void n_onReceive (android.content.Context context, android.content.Intent intent);

	/**
	 * Created on the first add and emptied, never replaced, when the runtime clears references.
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
