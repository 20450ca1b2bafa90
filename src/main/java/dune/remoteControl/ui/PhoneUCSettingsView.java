/*
 * Manages the list of known player devices and which one is selected. Entries come from a network
 * scan run by SearchManager, from the add and edit dialogs, or all at once through setDuneDevices.
 * Each change ends in showResultsOfScanning, which rebuilds the ListView adapter over mIpList and
 * keeps mSelectedIP pointing at an entry that exists. SearchManager reports back through the
 * OnSearch callbacks, which add found addresses, advance the progress dialog and report how many
 * were new. initialize must run after the layout is inflated and before show or any dialog path,
 * since it sets mActivity and mListView.
 */
package dune.remoteControl.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.IpContainter;
import dune.remoteControl.R;
import dune.remoteControl.adapters.IpAdapter;
import dune.remoteControl.client.SearchManager;
import dune.remoteControl.utils.Utils;

import java.util.ArrayList;

public class PhoneUCSettingsView extends LinearLayout implements IPhoneUserControlView, SearchManager.OnSearch, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	// === Variables =======================================================
	private SearchManager mConnectionManager;
	private ListView mListView;
	private DuneHD_RC mActivity;
	private ProgressDialog mProgressDialog;
	/**
	 * An empty string means no device is selected; otherwise it holds the IP of the highlighted
	 * list entry.
	 */
	private String mSelectedIP = "";
	/**
	 * Counts addresses added during the current scan; onComplete reports it and resets it to zero.
	 */
	private int mNewDevicesFound = 0;
	
	/**
	 * Shared by reference with callers of getAllDuneDevices and replaced outright by
	 * setDuneDevices; duplicate checks rely on IpContainter.equals.
	 */
	ArrayList<IpContainter> mIpList = new ArrayList<IpContainter>();

	
	// === Init ============================================================
	public PhoneUCSettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view itself receives the search callbacks, so progress and results arrive in
		// onProgress, onFindDune and onComplete.
		mConnectionManager = new SearchManager(getContext(), this);
	}
	
	public void initialize(DuneHD_RC activity){
		
		mActivity = activity;
        Utils.initialize(this.getContext(), this);
        
        //Setup list
        mListView = (ListView) findViewById(R.id.phone_uc_settings_list);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
       
        
        //Setup Search button
        View button = findViewById(R.id.phone_uc_settings_button_add);
        button.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				PhoneIpAddDialog dlg = new PhoneIpAddDialog(getContext(), new PhoneIpAddDialog.Listener() {

					public void onDialogResult(PhoneIpAddDialog aDialog, PhoneIpAddDialog.Result aResult) {
						
						
						// A search starts only when the phone has a non-zero address; otherwise
						// isConnectedToWiFi shows the no-network message.
						if (aResult == PhoneIpAddDialog.Result.Search){
							
							if (isConnectedToWiFi())
								searchDevices();
							
						} else if (aResult == PhoneIpAddDialog.Result.Add){
							
							// Passing null makes editDevice build a new entry prefilled with the
							// phone's subnet prefix.
							editDevice(null);
						}
						
					}
				});
				dlg.show();
			}
		});
        
	}
	
	public void hide() {
		setVisibility(GONE);
	}
	
	public void show() {
		setVisibility(VISIBLE);
		showResultsOfScanning();
		// Called here only for its no-network message; the result is ignored.
		isConnectedToWiFi();
	}

	protected boolean isConnectedToWiFi() {
		
		if(Utils.getIp(mActivity).equalsIgnoreCase("0.0.0.0"))
		{
			mActivity.showQuickMessage(mActivity.getResources().getString(R.string.no_network_alert_message));
			return false;
		}
		else
			return true;
	}
	
	//edit ip address
	protected void editDevice(IpContainter ic){
		
		boolean newDevice = false;
		
		if (ic == null)
			newDevice = true;
		
		if (newDevice)
		{
			String ip = Utils.getIp(mActivity);
			ip = ip.substring(0, ip.lastIndexOf('.') + 1);
			ic = new IpContainter(mActivity.getResources().getString(R.string.default_dune_hd_device_name), ip);
		}
		
		startEditDialog(ic, newDevice);
	}

	private void startEditDialog(final IpContainter ic, final boolean newDevice) {
		
		// Saved before the dialog edits the entry so a clashing address can be rolled back.
		final String lastIP = ic.getIp();
		PhoneIpEditDialog dlg = new PhoneIpEditDialog(mActivity, ic, new PhoneIpEditDialog.Listener() {

			public void onDialogResult(PhoneIpEditDialog aDialog, PhoneIpEditDialog.Result aResult, IpContainter ipc) {
				
				if (aResult == PhoneIpEditDialog.Result.Save){
					
					if (newDevice)
						addUniqueDevice(ipc);
					else
					{
						// An edited entry must not clash with another entry; on a clash its old IP
						// is restored and the dialog reopens so the user can choose another.
						boolean uniqueDevice = !hasIP(ipc);
						
						if (!uniqueDevice) {
							ipc.setIp(lastIP);
							startEditDialog(ipc, newDevice);
							mActivity.showQuickMessage(mActivity.getResources().getString(R.string.settings_device_already_exists));
						}
					}
					
					showResultsOfScanning();
				}
			}
		});
		dlg.show();
	}

	protected boolean hasIP(IpContainter aDevice){
		
		boolean result = false;
		for (IpContainter ipc : mIpList) {
		    
			// The identity check skips aDevice itself, so an entry already in the list is not its
			// own duplicate.
			if(ipc.equals(aDevice) && (ipc != aDevice))
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Copies aDevice's name onto every other equal entry; aDevice itself is never added to the list.
	 */
	protected void replaceIP(IpContainter aDevice){
		
		for (IpContainter ipc : mIpList) {
		    
			//change name
			if(ipc.equals(aDevice) && (ipc != aDevice))
				ipc.setName(aDevice.getName());
		}
	}

	protected void addUniqueDevice(final IpContainter ic) {
		
		boolean uniqueDevice = !hasIP(ic);

        //Если нашли такой ip
        if (!uniqueDevice) {
            // Duplicate address: Yes copies the new name onto the existing entry, No reopens the
            // edit dialog as a new device so a different IP can be entered.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(mActivity.getResources().getString(R.string.settings_device_exists_to_replace));
            builder.setPositiveButton(mActivity.getResources().getString(R.string.settings_yes_button_title), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					
					//change name
                    replaceIP(ic);
                    showResultsOfScanning();
				}
			});
            builder.setNegativeButton(mActivity.getResources().getString(R.string.settings_no_button_title), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					
					//set new ip
                    startEditDialog(ic, true); // new Device
				}
			});
            AlertDialog dialog = builder.create();
            dialog.show();

        }

        else
        	mIpList.add(ic);
	}
	
	protected void searchDevices() {
		
		// A running scan is not restarted, but a fresh progress dialog is still shown with the
		// scan's step count as its maximum.
		if (!mConnectionManager.isSearch()) {
			mConnectionManager.startSearch();
		}
		
		createProgressDialog(mConnectionManager.getCountOfSearch());
	}

	protected void showResultsOfScanning() {
		
		IpAdapter adapter = new IpAdapter(getContext(), mIpList);
        if (mSelectedIP.equalsIgnoreCase("") || !adapter.hasIP(mSelectedIP)) {
            if (adapter.getCount() >= 1) {
                mSelectedIP = adapter.getItem(0).getIp();
            } else
                mSelectedIP = "";
        }

        adapter.setIP(mSelectedIP);
        mListView.setAdapter(adapter);
	}

	protected void createProgressDialog(int count) {
		// Only one progress dialog exists at a time; an earlier one is cancelled first.
		if (mProgressDialog != null)
			mProgressDialog.cancel();
		
		mProgressDialog = new ProgressDialog(getContext());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage(mActivity.getResources().getString(R.string.settings_scanning_message));
		// Not cancelable, so Back goes to the key listener below instead of closing the dialog.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMax(count);

		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

				// Reacting only to ACTION_UP stops one Back press from opening two questions,
				// since key down and key up both arrive here.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setMessage(mActivity.getResources().getString(R.string.settings_end_scanning_question));
					builder.setPositiveButton(mActivity.getResources().getString(R.string.settings_yes_button_title),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									// Yes stops the scan and closes the progress dialog; No only
									// closes the question and the scan goes on.
									mConnectionManager.abort();
									mProgressDialog.cancel();
								}
							});
					builder.setNegativeButton(mActivity.getResources().getString(R.string.settings_no_button_title), null);
					AlertDialog dialog = builder.create();
					dialog.show();
					return true;
				} else
					return false;
			}
		});
		mProgressDialog.show();
	}
	
	// === OnSearch ========================================================
	public void onProgress(int aAll) {
		if (mProgressDialog != null)
			mProgressDialog.setProgress(aAll);
	}

	public void onComplete(ArrayList<String> results) {
		
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		
		// With no new devices the first string resource stands in place of the count; otherwise
		// the count is placed before the second resource.
		mActivity.showQuickMessage(((mNewDevicesFound == 0) ? mActivity.getResources().getString(R.string.new_devices_added_to_list_1) : String.valueOf(mNewDevicesFound)) + " " + mActivity.getResources().getString(R.string.new_devices_added_to_list_2));
		
		mNewDevicesFound = 0;
		
		Log.e("Phone UC Settings omComplete", "result = " + results);
	}

	public void onFindDune(String itemDune) {
		
		IpContainter ic = new IpContainter(mActivity.getResources().getString(R.string.default_dune_hd_device_name), itemDune);
		// contains uses IpContainter.equals, so an address already listed, whether found earlier
		// or added by hand, is neither added again nor counted.
		if (!mIpList.contains(ic)){
			mIpList.add(ic);
			mNewDevicesFound++;
		}
		
		// Refreshing after each find lets the list grow while the scan is still running.
		showResultsOfScanning();
	}

	
	// === OnItemClick ========================================================
	public void onItemClick(AdapterView<?> adapter, View view, int postion, long id) {
		
		// Uses the adapter showResultsOfScanning set on mListView; invalidateViews redraws the
		// rows so the highlight moves to the tapped entry.
		final IpAdapter ipAdapter = (IpAdapter) mListView.getAdapter();
        mSelectedIP = ipAdapter.getItem(postion).getIp();
        ipAdapter.setIP(mSelectedIP);
        mListView.invalidateViews();
	}
	
	
	// === OnItemLongClick ========================================================
	public boolean onItemLongClick(final AdapterView<?> adapter, View view, final int postion, long id) {
		
		PhoneIpItemEditDialog dlg = new PhoneIpItemEditDialog(mActivity, new PhoneIpItemEditDialog.Listener() {

			public void onDialogResult(PhoneIpItemEditDialog aDialog,
					PhoneIpItemEditDialog.Result aResult) {
				
				if (aResult == PhoneIpItemEditDialog.Result.Edit)
					editDevice(((IpContainter)adapter.getAdapter().getItem(postion)));
				else if (aResult == PhoneIpItemEditDialog.Result.Delete){
					
					mIpList.remove(((IpContainter)adapter.getAdapter().getItem(postion)));
					showResultsOfScanning();
				}
			}
		});
		dlg.show();
		// Returning true consumes the long press so onItemClick does not also fire.
		return true;
	}

	public String getIp() {
		// Returns empty until initialize and a first showResultsOfScanning have given the list an
		// adapter.
		if (mListView == null || mListView.getAdapter() == null)
            return "";

		return mSelectedIP;
	}

	public ArrayList<IpContainter> getAllDuneDevices() {
		return mIpList;
	}

	public void setDuneDevices(ArrayList<IpContainter> ipContainers) {
		// The caller's list becomes mIpList itself, so later changes here show up in that list
		// too.
		mIpList = ipContainers;
		showResultsOfScanning();
	}

	public String getSelectedIP() {
		
		return mSelectedIP;
	}
	
	public void setSelectedIP(String ip){
		// Only stores the value; the highlight follows at the next showResultsOfScanning, which
		// switches to the first entry if ip is not in the list.
		mSelectedIP = ip;
	}
}
