/*
 * Lists nearby Bluetooth LE headphones and drives the connection to one of them. A low-latency
 * scan adds each named device that advertises the headphone service UUID to scannedDevices, which
 * DeviceListAdapter draws with at least four rows. When a device name is saved in preferences,
 * autoConnect picks the first scanned device with that name that is not on the ignore list and
 * passes it to the application object. Two delayed messages on a main-looper handler limit
 * waiting: message 1 ends the auto-connect overlay and message 2 swaps the empty-list spinner for
 * a message. Lifecycle, permission, call-state and connection callbacks read and clear the
 * application's last error, show the matching dialog or else restart the scan. Dialog button
 * handlers, keyed by the dialog tag strings, resume scanning or open settings.
 */
package com.renvetro.headphonesmanager.controller;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvetro.headphone.hm1.R;
import com.renvetro.headphonesmanager.DebugFormatter;
import com.renvetro.headphonesmanager.HeadphonesManagerApplication;
import com.renvetro.headphonesmanager.PreferenceStore;
import com.renvetro.headphonesmanager.controller.base.DialogActivity;
import com.renvetro.headphonesmanager.controller.base.ScaledFragment;
import com.renvetro.headphonesmanager.model.DebugLog;
import com.renvetro.headphonesmanager.model.ble.BleService;
import com.renvetro.headphonesmanager.model.protocol.DeviceProfile;
import com.renvetro.headphonesmanager.model.command.Counter;
import com.renvetro.headphonesmanager.widget.MessageDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Gets row clicks from the device list and button or cancel events from message dialogs, and tells
 * the dialogs apart only by their tag strings.
 */
public class DeviceListFragment extends ScaledFragment implements AdapterView.OnItemClickListener, MessageDialog.Listener
{
	private static final String TAG = DeviceListFragment.class.getSimpleName();

	/**
	 * Replaced together with scannedDevices in resetDeviceAdapter, so the adapter always renders
	 * the current list; devices added to the list appear only after notifyDataSetChanged.
	 */
	private DeviceListAdapter deviceAdapter;
	/**
	 * Holds each device at most once, in discovery order; resetDeviceAdapter replaces it with a
	 * new empty list, and onLostDevice clears it when Bluetooth is off.
	 */
	private ArrayList<BluetoothDevice> scannedDevices;
	/**
	 * True from startLeScan until stopLeScan or a Bluetooth-off report; it keeps startLeScan from
	 * starting a second scan and keeps stopLeScan from running twice.
	 */
	private boolean scanning;
	/**
	 * Device a connection was last requested for; while non-null autoConnect chooses nothing,
	 * until startLeScan or the count-5 path of onLostDevice clears it.
	 */
	private BluetoothDevice targetDevice;
	/**
	 * Devices autoConnect must skip; onLostDevice adds the failed target on count 5 and each fresh
	 * startLeScan replaces it with an empty list.
	 */
	private ArrayList<BluetoothDevice> ignoredDevices;
	/**
	 * Created in onCreate, so it exists before any view method schedules or cancels messages.
	 */
	private TimeoutHandler timeoutHandler;
	/**
	 * The same instance is passed to both startScan and stopScan, because the scanner finds the
	 * scan to stop by its callback object.
	 */
	private ScanCallback scanCallback = new ScanCallback()
	{
		@Override
		public void onScanResult(int callbackType, ScanResult result)
		{
			super.onScanResult(callbackType, result);
			BluetoothDevice device = result.getDevice();
			// A result without a name, or for a device already listed, skips the filter but still
			// reaches autoConnect; ten reports of one headset add one row and call autoConnect ten
			// times.
			if (!TextUtils.isEmpty(device.getName()) && !scannedDevices.contains(device))
			{
				ScanRecord record = result.getScanRecord();
				// A missing scan record or UUID list drops the result, and the early return also
				// skips autoConnect for it.
				if (record == null)
				{
					return;
				}
				List<ParcelUuid> arrayList = record.getServiceUuids();
				if (arrayList == null)
				{
					return;
				}
				// Only list devices that advertise the headphone service
				UUID serviceUuid = DeviceProfile.GattUuids.ServiceUuids.secondaryServiceUuid;
				ParcelUuid parcelUuid = new ParcelUuid(serviceUuid);
				// ParcelUuid equality compares the wrapped UUID, so a fresh wrapper matches the
				// one in the advertised list.
				boolean serviceDiscovered = (arrayList.contains(parcelUuid));
				if (!serviceDiscovered)
				{
					return;
				}
				// Only devices that pass every check reach the list, so each row is a named device
				// advertising the service.
				scannedDevices.add(device);
				DebugLog.logWithTag(TAG, "-- scanCallbackStart --");
				DebugLog.logWithTag(TAG, "deviceName: " + device.getName());
				DebugLog.logWithTag(TAG, "deviceNameBytes: " + DebugFormatter.bytesToHex(device.getName().getBytes()));
				DebugLog.logWithTag(TAG, "-- scanCallbackEnd --");
				deviceAdapter.notifyDataSetChanged();
				// The first listed device hides the empty spinner and cancels its pending message
				// 2, so the empty text cannot cover a non-empty list ten seconds later.
				hideEmptyProgress();
				if (timeoutHandler.hasMessages(2))
					timeoutHandler.removeMessages(2);
			}
			// autoConnect acts only while the progress overlay is visible and no target is chosen,
			// so repeated calls pick a device at most once until targetDevice is cleared.
			autoConnect();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_device_list, container, false);
		return view;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// 1000 is the request code used by requestLocationPermission; the phone-state request uses
		// 2000, so its result falls through to super.
		if (requestCode == 1000)
		{
			// Only a single granted entry counts; an empty grantResults array takes the else
			// branch and shows the permission dialog again.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				dismissEarphoneAuthDialog();
				// Here the last error is read without being cleared, so a later reader such as
				// onResume can still show it.
				Counter counter = ((HeadphonesManagerApplication) getActivity().getApplication()).getLastError();
				showConnectionError(counter);
				// The scan restarts only when no stored error was shown and none of the five
				// tracked dialogs is up; otherwise a dialog button handler restarts it.
				if (counter == null && !isAnyDialogShowing())
				{
					restartScan();
				}
			}
			else
			{
				showLocationPermissionDialog();
			}
		}
		else
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Bound to the main looper, so timeout messages run on the UI thread together with the
		// view changes they make.
		timeoutHandler = new TimeoutHandler(Looper.getMainLooper());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Each new view starts with empty device and ignore lists.
		scannedDevices = new ArrayList<>();
		ignoredDevices = new ArrayList<>();
		ListView dummyListView = (ListView) getView().findViewById(R.id.dummyListView);
		String[] strings = {"", "", "", ""};
		// Fills a second list with four blank rows, the same as the four-row minimum of
		// DeviceListAdapter.
		dummyListView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, strings));

		ListView deviceListView = (ListView) getView().findViewById(R.id.deviceListListView);
		deviceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		deviceListView.setOnItemClickListener(this);
		// The adapter keeps a reference to scannedDevices, so devices the scan callback adds
		// appear once it calls notifyDataSetChanged.
		deviceAdapter = new DeviceListAdapter(getActivity(), scannedDevices);
		deviceListView.setAdapter(deviceAdapter);
		deviceListView.setItemsCanFocus(false);

		// Joins the three guide strings with a blank line between each.
		String messageString = getString(R.string.user_guide_device_select_1) + "\n\n" + getString(R.string.user_guide_device_select_2) + "\n\n" + getString(R.string.user_guide_device_select_3);
		TextView messageTextView = (TextView) getView().findViewById(R.id.messageTextView);
		messageTextView.setText(messageString);

		// Overlays swallow touches so the list below cannot be used
		View progressView = view.findViewById(R.id.progressLayout);
		View.OnTouchListener onTouchListener = new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning true consumes every touch event, so taps on an overlay never reach the
				// views under it.
				return true;
			}
		};
		progressView.setOnTouchListener(onTouchListener);

		View emptyProgressView = view.findViewById(R.id.emptyProgressLayout);
		emptyProgressView.setOnTouchListener(onTouchListener);
		View emptyMessageView = view.findViewById(R.id.emptyMessageTextView);
		emptyMessageView.setOnTouchListener(onTouchListener);
	}

	/**
	 * Runs when message 1 fires. While the application's isWaitingOperation returns true the
	 * overlay stays; otherwise it hides the overlay and, with zero scanned devices, shows the
	 * empty text.
	 */
	private void onScanTimeout()
	{
		// The delayed message can arrive after the fragment has left its activity, so nothing is
		// done without one.
		if (getActivity() != null)
		{
			if(!((HeadphonesManagerApplication) getActivity().getApplication()).isWaitingOperation())
			{
				hideProgress();
				int scanResultCount = scannedDevices.size();
				if (scanResultCount <= 0)
				{
					showEmptyMessage();
				}
			}
		}
	}

	/**
	 * The progress overlay and the empty spinner exclude each other: whichever is visible first
	 * keeps the other from showing.
	 */
	private void showProgress()
	{
		if (!isEmptyProgressVisible() && getView() != null)
		{
			View progressView = getView().findViewById(R.id.progressLayout);
			progressView.setVisibility(View.VISIBLE);
		}
	}

	private void hideProgress()
	{
		if (getView() != null)
		{
			View progressView = getView().findViewById(R.id.progressLayout);
			progressView.setVisibility(View.GONE);
		}
	}

	private boolean isProgressVisible()
	{
		boolean isVisible = (getView() != null && getView().findViewById(R.id.progressLayout).getVisibility() == View.VISIBLE);
		return isVisible;
	}

	/**
	 * Schedules message 2 for 10 seconds (10000 ms), but only when the spinner is actually shown.
	 */
	private void showEmptyProgress()
	{
		if (!isProgressVisible() && getView() != null)
		{
			View emptyProgressView = getView().findViewById(R.id.emptyProgressLayout);
			emptyProgressView.setVisibility(View.VISIBLE);
			timeoutHandler.sendEmptyMessageDelayed(2, TimeUnit.SECONDS.toMillis(10));
		}
	}

	/**
	 * Hides both the spinner and the empty text, so the list area is left visible.
	 */
	private void hideEmptyProgress()
	{
		if (getView() != null)
		{
			View emptyProgressView = getView().findViewById(R.id.emptyProgressLayout);
			emptyProgressView.setVisibility(View.GONE);
			View emptyMessageView = getView().findViewById(R.id.emptyMessageTextView);
			emptyMessageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Reached from message 2 and from onScanTimeout when nothing was found; it replaces the
	 * spinner with the empty text.
	 */
	private void showEmptyMessage()
	{
		if (getView() != null)
		{
			View emptyProgressView = getView().findViewById(R.id.emptyProgressLayout);
			emptyProgressView.setVisibility(View.GONE);
			View emptyMessageView = getView().findViewById(R.id.emptyMessageTextView);
			emptyMessageView.setVisibility(View.VISIBLE);
		}
	}

	private boolean isEmptyProgressVisible()
	{
		boolean isVisible = (getView() != null && getView().findViewById(R.id.emptyProgressLayout).getVisibility() == View.VISIBLE);
		return isVisible;
	}

	/**
	 * The tag passed here is the one that onPositive, onNegative and onCancel later compare to
	 * choose their action.
	 */
	private void showLocationPermissionDialog()
	{
		if (getActivity() != null)
		{
			((DialogActivity) getActivity()).showMessageDialog("LocationPermissionDialog", getString(R.string.dialog_permission_error_title), getString(R.string.dialog_permission_error_message),
					getString(R.string.dialog_permission_error_button_positive), getString(R.string.dialog_permission_error_button_negative));
		}
	}

	private void showBluetoothDialog()
	{
		if (getActivity() != null)
		{
			((DialogActivity) getActivity()).showMessageDialog("BluetoothDialog", getString(R.string.dialog_bluetooth_title), getString(R.string.dialog_bluetooth_message),
					getString(R.string.dialog_bluetooth_button_positive), getString(R.string.dialog_bluetooth_button_negative));
		}
	}

	/**
	 * Has only a positive button; both that button and cancelling call cancelAuth on the
	 * application.
	 */
	private void showEarphoneAuthDialog()
	{
		if (getActivity() != null)
		{
			((DialogActivity) getActivity()).showPositiveMessageDialog("EarphoneAuthDialog", getString(R.string.dialog_device_auth_guide_title), getString(R.string.dialog_device_auth_guide_message),
					getString(R.string.dialog_device_auth_guide_button));
		}
	}

	private void dismissEarphoneAuthDialog()
	{
		if (getActivity() != null)
		{
			((DialogActivity) getActivity()).dismissDialog("EarphoneAuthDialog");
		}
	}

	private boolean isEarphoneAuthDialogShowing()
	{
		boolean result = false;
		if (getActivity() != null)
		{
			result = ((DialogActivity) getActivity()).isDialogShowing("EarphoneAuthDialog");
		}
		return result;
	}

	/**
	 * Returns true at the first of the five tags whose dialog is showing, and false when the
	 * fragment has no activity.
	 */
	private boolean isAnyDialogShowing()
	{
		boolean result = false;
		String[] dialogTags = {"LocationPermissionDialog", "BluetoothDialog", "ConnectErrorDialog", "DisconnectDialog", "EarphoneAuthDialog"};
		if (getActivity() != null)
		{
			for (String tag : dialogTags)
			{
				if (((DialogActivity) getActivity()).isDialogShowing(tag))
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}

	private boolean isBluetoothEnabled()
	{
		// Reports false when the device has no Bluetooth adapter.
		BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
		boolean result = false;
		if (bluetoothAdapter != null)
		{
			result = bluetoothAdapter.isEnabled();
		}
		return result;
	}

	/**
	 * Does nothing when Bluetooth is off or a scan is already flagged. A fresh scan empties the
	 * list and clears the target and ignore list, so devices skipped earlier can be picked again.
	 */
	private void startLeScan()
	{
		DebugLog.logWithTag(TAG, "isEnableLeScan: isEnable " + isBluetoothEnabled());
		if (isBluetoothEnabled())
		{
			DebugLog.logWithTag(TAG, "startLeScan: isLeScan " + scanning);
			if (!scanning)
			{
				// The flag is set before the scanner is looked up, so it reads true even when no
				// scanner was available. Only stopLeScan clears it, apart from the Bluetooth-off
				// path in onBluetoothStateChanged.
				scanning = true;
				// resetDeviceAdapter reads getView, so startLeScan needs the view to exist.
				resetDeviceAdapter();
				targetDevice = null;
				ignoredDevices = new ArrayList<>();
				BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
				BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
				if (bluetoothAdapter != null)
				{
					BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
					if (bluetoothLeScanner != null)
					{
						// An empty filter list lets every advertisement through; the service check
						// is done in scanCallback.
						ArrayList<ScanFilter> filterList = new ArrayList<>();
						ScanSettings settings = new ScanSettings.Builder()
								.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
								.build();
						bluetoothLeScanner.startScan(filterList, settings, scanCallback);
					}
				}
			}
		}
	}

	/**
	 * Runs its body only while the scanning flag is set; besides stopping the scanner it clears
	 * the application's last error and cancels both timeouts.
	 */
	private void stopLeScan()
	{
		DebugLog.logWithTag(TAG, "stopLeScan: isLeScan " + scanning);
		if (scanning)
		{
			scanning = false;
			BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
			if (bluetoothAdapter != null)
			{
				BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
				if (bluetoothLeScanner != null)
				{
					bluetoothLeScanner.stopScan(scanCallback);
				}
			}
			((HeadphonesManagerApplication) getActivity().getApplication()).clearLastError();
			// Cancelling both messages keeps a stopped scan from later hiding the overlay or
			// showing the empty text.
			if (timeoutHandler.hasMessages(2))
				timeoutHandler.removeMessages(2);
			if (timeoutHandler.hasMessages(1))
				timeoutHandler.removeMessages(1);
		}
	}

	/**
	 * With Bluetooth on and a saved device name, it shows the overlay, scans and arms message 1;
	 * without a saved name it shows the empty spinner, which arms message 2; with Bluetooth off it
	 * only shows the Bluetooth dialog.
	 */
	private void restartScan()
	{
		boolean isBluetoothActive = false;
		BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter != null)
		{
			isBluetoothActive = bluetoothAdapter.isEnabled();
		}
		if (isBluetoothActive)
		{
			String deviceName = PreferenceStore.getConnectedDeviceName(getActivity().getApplicationContext());
			if (!TextUtils.isEmpty(deviceName))
			{
				showProgress();
				startLeScan();
				// Message 1 is armed only when none is pending, so repeated restarts keep the
				// first 10-second deadline rather than stacking timeouts.
				if (!timeoutHandler.hasMessages(1))
				{
					timeoutHandler.sendEmptyMessageDelayed(1, TimeUnit.SECONDS.toMillis(10));
				}
			}
			else
			{
				showEmptyProgress();
				startLeScan();
			}
		}
		else
		{
			showBluetoothDialog();
		}
	}

	/**
	 * Swaps in a new list and adapter instead of clearing the old list in place; the scan callback
	 * then writes to the new list through the field.
	 */
	private void resetDeviceAdapter()
	{
		ListView deviceListView = (ListView) getView().findViewById(R.id.deviceListListView);
		scannedDevices = new ArrayList<>();
		deviceAdapter = new DeviceListAdapter(getActivity(), scannedDevices);
		deviceListView.setAdapter(deviceAdapter);
	}

	/**
	 * Hides whichever overlay or auth dialog is visible, then has the application reset its
	 * connection.
	 */
	private void resetConnectionUi()
	{
		if (isProgressVisible())
		{
			hideProgress();
		}
		if (isEmptyProgressVisible())
		{
			hideEmptyProgress();
		}
		if (isEarphoneAuthDialogShowing())
		{
			dismissEarphoneAuthDialog();
		}
		((HeadphonesManagerApplication) getActivity().getApplication()).resetConnection();
	}

	/**
	 * Example: scanned [A "HM", B "HM"], saved name "HM", ignored [A] gives B. The device type is
	 * set on the activity before autoConnectDevice, and targetDevice is set last to block further
	 * picks.
	 */
	private void autoConnect()
	{
		DebugLog.logWithTag(TAG, "executeAutoConnectionSequence: targetDevice " + targetDevice);
		// Without the progress overlay (as on the empty-list path) nothing is connected
		// automatically, even if a name matches.
		if (isProgressVisible() && targetDevice == null)
		{
			BluetoothDevice bluetoothDevice = null;
			ArrayList<BluetoothDevice> bluetoothDeviceList = new ArrayList<>(scannedDevices);
			DebugLog.logWithTag(TAG, "executeAutoConnectionSequence: bluetoothDeviceList " + bluetoothDeviceList.size());
			DebugLog.logWithTag(TAG, "executeAutoConnectionSequence: bluetoothDeviceIgnoreList " + ignoredDevices.size());
			String deviceName = PreferenceStore.getConnectedDeviceName(getActivity().getApplicationContext());
			// Pick the first device with the saved name that is not on the ignore list
			for (BluetoothDevice device : bluetoothDeviceList)
			{
				if (!TextUtils.isEmpty(device.getName()) && !TextUtils.isEmpty(deviceName) && deviceName.equals(device.getName()))
				{
					// With an empty ignore list the first name match is taken at once.
					if (ignoredDevices.size() > 0)
					{
						boolean isIgnored = false;
						for (BluetoothDevice ignoredDevice : ignoredDevices)
						{
							if (ignoredDevice.equals(device))
							{
								isIgnored = true;
								break;
							}
						}
						if (!isIgnored)
						{
							bluetoothDevice = device;
							break;
						}
					}
					else
					{
						bluetoothDevice = device;
						break;
					}
				}
			}
			if (bluetoothDevice != null)
			{
				String deviceType = DeviceProfile.deviceTypeOf(bluetoothDevice);
				((FragmentChangeActivity) getActivity()).setDeviceType(this, deviceType);
				((HeadphonesManagerApplication) getActivity().getApplication()).autoConnectDevice(bluetoothDevice);
				targetDevice = bluetoothDevice;
			}
		}
	}

	/**
	 * When the system says to show a rationale, the tagged dialog is shown; its positive button
	 * opens app settings and its negative button scans anyway. Otherwise the system request with
	 * code 1000 is made.
	 */
	private void requestLocationPermission()
	{
		if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION))
		{
			showLocationPermissionDialog();
		}
		else
		{
			String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
			android.support.v4.app.ActivityCompat.requestPermissions(getActivity(), permissions, 1000);
		}
	}

	/**
	 * When a rationale is due for phone state, the permission is not requested again: the flow
	 * goes on to the location check and then to error display or scanning. Otherwise it requests
	 * phone state with code 2000.
	 */
	private void requestPhoneStatePermission()
	{
		if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE))
		{
			int locationCheckResult = android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
			boolean isGrantedLocation = (locationCheckResult == PackageManager.PERMISSION_GRANTED);
			if (!isGrantedLocation)
			{
				requestLocationPermission();
			}
			else
			{
				boolean isVisibleFragment = (((FragmentChangeActivity) getActivity()).getCurrentFragment().getTag().equals("com.renvetro.headphonesmanager.controller.FragmentChangeActivity.DeviceListFragment"));
				if (isVisibleFragment)
				{
					// Each stored error is read and cleared here, so it is shown once.
					Counter counter = ((HeadphonesManagerApplication) getActivity().getApplication()).getLastError();
					((HeadphonesManagerApplication) getActivity().getApplication()).clearLastError();
					showConnectionError(counter);
					if (counter == null && !isAnyDialogShowing())
					{
						restartScan();
					}
				}
			}
		}
		else
		{
			String[] permissions = {Manifest.permission.READ_PHONE_STATE};
			android.support.v4.app.ActivityCompat.requestPermissions(getActivity(), permissions, 2000);
		}
	}

	private void openAppSettings()
	{
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The "package" URI selects this app's own details page in system settings.
		Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}

	private void openBluetoothSettings()
	{
		Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		startActivity(intent);
	}

	private void applyStatusBarStyle()
	{
		// Resources are found by name at runtime; a name that is missing yields 0, and that id is
		// still passed to the activity.
		int statusBarColorResource = getResources().getIdentifier("et_status_bar_background_color", "color", getContext().getPackageName());
		int lightStatusBarFlagResource = getResources().getIdentifier("et_flag_light_status_bar", "bool", getContext().getPackageName());
		((FragmentChangeActivity) getActivity()).applyStatusBarColor(statusBarColorResource, lightStatusBarFlagResource);
	}

	private void applyToolbarStyle()
	{
		int toolbarColorResource = getResources().getIdentifier("et_toolbar_background_color", "color", getContext().getPackageName());
		((FragmentChangeActivity) getActivity()).setToolbarBackground(toolbarColorResource);
		int toolbarTextColorResource = getResources().getIdentifier("et_toolbar_text_color", "color", getContext().getPackageName());
		((FragmentChangeActivity) getActivity()).setTitleColor(toolbarTextColorResource);
	}

	/**
	 * Counts 1 and 2 show ConnectErrorDialog and counts 3 and 4 show DisconnectDialog, each with
	 * its own strings. Null and any other count, such as 5 or 6, show nothing. The tag chosen here
	 * decides later whether closing the dialog restarts the scan.
	 */
	private void showConnectionError(Counter counter)
	{
		String tag = null;
		String title = null;
		String message = null;
		String button = null;
		boolean isResourceAvailable = false;
		if (counter == null)
		{
			return;
		}
		else if (counter.count == 1)
		{
			tag = "ConnectErrorDialog";
			title = getString(R.string.dialog_device_auth_failure_title);
			message = getString(R.string.dialog_device_auth_failure_message);
			button = getString(R.string.dialog_device_auth_failure_button);
			isResourceAvailable = true;
		}
		else if (counter.count == 2)
		{
			tag = "ConnectErrorDialog";
			title = getString(R.string.dialog_connection_failure_title);
			message = getString(R.string.dialog_connection_failure_message);
			button = getString(R.string.dialog_connection_failure_button);
			isResourceAvailable = true;
		}
		else if (counter.count == 3)
		{
			tag = "DisconnectDialog";
			title = getString(R.string.dialog_disconnect_error_title);
			message = getString(R.string.dialog_disconnect_error_message);
			button = getString(R.string.dialog_disconnect_error_button);
			isResourceAvailable = true;
		}
		else if (counter.count == 4)
		{
			tag = "DisconnectDialog";
			title = getString(R.string.dialog_disconnect_error_find_earphone_title);
			message = getString(R.string.dialog_disconnect_error_find_earphone_message);
			button = getString(R.string.dialog_disconnect_error_find_earphone_button);
			isResourceAvailable = true;
		}
		if (isResourceAvailable && getActivity() != null)
		{
			((FragmentChangeActivity) getActivity()).showPositiveMessageDialog(tag, title, message, button);
		}
	}

	@Override
	public void onCancel(MessageDialog dialog)
	{
		String tag = dialog.getTag();
		// Closing a connection error does nothing, so the scan stays stopped until another event
		// restarts it.
		if ("ConnectErrorDialog".equals(tag))
		{
		}
		else if ("DisconnectDialog".equals(tag))
		{
			// Closing a disconnect error restarts the scan.
			restartScan();
		}
		else if ("EarphoneAuthDialog".equals(tag))
		{
			((HeadphonesManagerApplication) getActivity().getApplication()).cancelAuth();
		}
		else if ("BluetoothDialog".equals(tag))
		{
			String deviceName = PreferenceStore.getConnectedDeviceName(getActivity().getApplicationContext());
			// Cancelling the Bluetooth dialog still shows the overlay and calls startLeScan; if
			// Bluetooth is still off, startLeScan returns early while the overlay and its timeout
			// stay.
			if (!TextUtils.isEmpty(deviceName))
			{
				resetDeviceAdapter();
				showProgress();
				startLeScan();
				if (!timeoutHandler.hasMessages(1))
				{
					timeoutHandler.sendEmptyMessageDelayed(1, TimeUnit.SECONDS.toMillis(10));
				}
			}
			else
			{
				resetDeviceAdapter();
				showEmptyProgress();
				startLeScan();
			}
		}
	}

	/**
	 * Only the disconnect, auth, location and Bluetooth dialogs act on their positive button;
	 * ConnectErrorDialog does nothing.
	 */
	@Override
	public void onPositive(MessageDialog dialog, int edittextId)
	{
		String tag = dialog.getTag();
		if ("ConnectErrorDialog".equals(tag))
		{
		}
		else if ("DisconnectDialog".equals(tag))
		{
			restartScan();
		}
		else if ("EarphoneAuthDialog".equals(tag))
		{
			((HeadphonesManagerApplication) getActivity().getApplication()).cancelAuth();
		}
		else if ("LocationPermissionDialog".equals(tag))
		{
			openAppSettings();
		}
		else if ("BluetoothDialog".equals(tag))
		{
			openBluetoothSettings();
		}
	}

	/**
	 * Declining the location dialog scans anyway through the same overlay-and-timeout setup as
	 * restartScan. Declining the Bluetooth dialog behaves like cancelling it.
	 */
	@Override
	public void onNegative(MessageDialog dialog, int edittextId)
	{
		String tag = dialog.getTag();
		if ("LocationPermissionDialog".equals(tag))
		{
			String deviceName = PreferenceStore.getConnectedDeviceName(getActivity().getApplicationContext());
			if (!TextUtils.isEmpty(deviceName))
			{
				showProgress();
				startLeScan();
				if (!timeoutHandler.hasMessages(1))
				{
					timeoutHandler.sendEmptyMessageDelayed(1, TimeUnit.SECONDS.toMillis(10));
				}
			}
			else
			{
				showEmptyProgress();
				startLeScan();
			}
		}
		else if ("BluetoothDialog".equals(tag))
		{
			String deviceName = PreferenceStore.getConnectedDeviceName(getActivity().getApplicationContext());
			if (!TextUtils.isEmpty(deviceName))
			{
				resetDeviceAdapter();
				showProgress();
				startLeScan();
				if (!timeoutHandler.hasMessages(1))
				{
					timeoutHandler.sendEmptyMessageDelayed(1, TimeUnit.SECONDS.toMillis(10));
				}
			}
			else
			{
				resetDeviceAdapter();
				showEmptyProgress();
				startLeScan();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Filler rows return null from getDevice, so clicks on them are ignored.
		BluetoothDevice bluetoothDevice = deviceAdapter.getDevice(position);
		if (bluetoothDevice != null)
		{
			// Setting targetDevice first keeps autoConnect from choosing another device while this
			// manual connection runs through connectDevice.
			targetDevice = bluetoothDevice;
			showProgress();
			String deviceType = DeviceProfile.deviceTypeOf(bluetoothDevice);
			((FragmentChangeActivity) getActivity()).setDeviceType(this, deviceType);
			((HeadphonesManagerApplication) getActivity().getApplication()).connectDevice(bluetoothDevice);
		}
	}

	@Override
	public void onBluetoothStateChanged(boolean isBluetoothEnabled)
	{
		DebugLog.logWithTag(TAG, "onBluetoothStateChanged " + isBluetoothEnabled);
		if (isBluetoothEnabled)
		{
			// If the flag survived, the same scan settings are issued again without emptying the
			// list; if a Bluetooth-off report cleared it, startLeScan starts a fresh scan.
			if (scanning)
			{
				DebugLog.logWithTag(TAG, "startLeScan: isLeScan true");
				BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
				BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
				if (bluetoothAdapter != null)
				{
					BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
					if (bluetoothLeScanner != null)
					{
						ArrayList<ScanFilter> filterList = new ArrayList<>();
						ScanSettings settings = new ScanSettings.Builder()
								.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
								.build();
						bluetoothLeScanner.startScan(filterList, settings, scanCallback);
					}
				}
			}
			else
			{
				startLeScan();
			}
		}
		else
		{
			// Only the flag is cleared when Bluetooth goes off; no stopScan call is made here.
			scanning = isBluetoothEnabled;
		}
	}

	@Override
	public void onEarphoneAuthSuccess()
	{
		// Once authentication succeeds, the auth dialog is replaced by the progress overlay.
		dismissEarphoneAuthDialog();
		showProgress();
	}

	@Override
	public void onResume()
	{
		// Keeps the screen on only when this fragment is the current one. It then checks phone
		// state first, then location, and only with both granted shows a stored error or restarts
		// the scan.
		super.onResume();
		ScaledFragment currentFragment = ((FragmentChangeActivity) getActivity()).getCurrentFragment();
		boolean isVisibleFragment = ("com.renvetro.headphonesmanager.controller.FragmentChangeActivity.DeviceListFragment".equals((currentFragment != null ? currentFragment.getTag(): null)));
		if (isVisibleFragment)
		{
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		int phoneStateCheckResult = android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
		boolean isGrantedPhoneState = (phoneStateCheckResult == PackageManager.PERMISSION_GRANTED);
		if (!isGrantedPhoneState)
		{
			requestPhoneStatePermission();
		}
		else
		{
			int locationCheckResult = android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
			boolean isGrantedLocation = (locationCheckResult == PackageManager.PERMISSION_GRANTED);
			if (!isGrantedLocation)
			{
				requestLocationPermission();
			}
			else
			{
				isVisibleFragment = (((FragmentChangeActivity) getActivity()).getCurrentFragment().getTag().equals("com.renvetro.headphonesmanager.controller.FragmentChangeActivity.DeviceListFragment"));
				if (isVisibleFragment)
				{
					Counter counter = ((HeadphonesManagerApplication) getActivity().getApplication()).getLastError();
					((HeadphonesManagerApplication) getActivity().getApplication()).clearLastError();
					showConnectionError(counter);
					if (counter == null && !isAnyDialogShowing())
					{
						restartScan();
					}
				}
			}
		}
	}

	@Override
	public void onWaitOperation()
	{
		((FragmentChangeActivity) getActivity()).pushFragment("com.renvetro.headphonesmanager.controller.FragmentChangeActivity.HomeFragment");
		hideProgress();
		stopLeScan();
	}

	@Override
	public void onEarphoneAuthStart()
	{
		showEarphoneAuthDialog();
	}

	@Override
	public void onCallRinging()
	{
		// stopLeScan clears the last error, so count 6 is stored after it and survives. If
		// onCallIdle reads it first, showConnectionError shows nothing for 6 and the non-null
		// counter keeps restartScan from running.
		stopLeScan();
		resetConnectionUi();
		Counter counter = new Counter();
		// Count 6 is the value onLostDevice handles by only hiding the progress overlay.
		counter.count = 6;
		((HeadphonesManagerApplication) getActivity().getApplication()).setLastError(counter);
	}

	@Override
	public void onBackStackPushed()
	{
		// Another fragment has been pushed over this one, so the screen may turn off again.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onPause()
	{
		// The scan always stops on pause; the UI and connection are reset only when this fragment
		// is the current one.
		super.onPause();
		stopLeScan();
		ScaledFragment currentFragment = ((FragmentChangeActivity) getActivity()).getCurrentFragment();
		boolean isVisibleFragment = ("com.renvetro.headphonesmanager.controller.FragmentChangeActivity.DeviceListFragment".equals((currentFragment != null ? currentFragment.getTag(): null)));
		if (isVisibleFragment)
		{
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			resetConnectionUi();
		}
	}

	@Override
	public void onBackStackPopped()
	{
		// Back on this fragment, a stored error is shown once. Without one, and with no scan
		// flagged, it scans with the empty spinner whatever the saved name, so no auto-connect
		// overlay is shown.
		Counter counter = ((HeadphonesManagerApplication) getActivity().getApplication()).getLastError();
		((HeadphonesManagerApplication) getActivity().getApplication()).clearLastError();
		showConnectionError(counter);
		if (counter == null && !scanning)
		{
			boolean isBluetoothActive = false;
			BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
			if (bluetoothAdapter != null)
			{
				isBluetoothActive = bluetoothAdapter.isEnabled();
			}
			if (isBluetoothActive)
			{
				showEmptyProgress();
				startLeScan();
			}
			else
			{
				showBluetoothDialog();
			}
		}
		// The status bar and toolbar are restyled every time this fragment is uncovered.
		applyStatusBarStyle();
		applyToolbarStyle();
	}

	@Override
	public void onCallIdle()
	{
		// Repeats the tail of onResume without the phone-state check: location permission, then
		// error display or scan restart.
		if (getActivity() != null)
		{
			int locationCheckResult = android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
			boolean isGrantedLocation = (locationCheckResult == PackageManager.PERMISSION_GRANTED);
			if (!isGrantedLocation)
			{
				requestLocationPermission();
			}
			else
			{
				boolean isVisibleFragment = (((FragmentChangeActivity) getActivity()).getCurrentFragment().getTag().equals("com.renvetro.headphonesmanager.controller.FragmentChangeActivity.DeviceListFragment"));
				if (isVisibleFragment)
				{
					Counter counter = ((HeadphonesManagerApplication) getActivity().getApplication()).getLastError();
					((HeadphonesManagerApplication) getActivity().getApplication()).clearLastError();
					showConnectionError(counter);
					if (counter == null && !isAnyDialogShowing())
					{
						restartScan();
					}
				}
			}
		}
	}

	@Override
	public void onCallOffHook()
	{
	}

	/**
	 * Bluetooth being off empties the list first. Then the stored error picks the path: 5 ignores
	 * the target and retries autoConnect, 6 only hides the overlay, an open auth dialog becomes
	 * error 1, and anything else becomes error 2.
	 */
	@Override
	public void onLostDevice()
	{
		boolean isBluetoothActive = false;
		BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter != null)
		{
			isBluetoothActive = bluetoothAdapter.isEnabled();
		}
		if (!isBluetoothActive)
		{
			scannedDevices.clear();
			deviceAdapter.notifyDataSetChanged();
		}
		Counter counter = ((HeadphonesManagerApplication) getActivity().getApplication()).getLastError();
		((HeadphonesManagerApplication) getActivity().getApplication()).clearLastError();
		if (counter != null && counter.count == 5)
		{
			DebugLog.logWithTag(TAG, "onLostDevice: InvalidAuthKey");
			// The overlay stays while message 1 is pending, and that keeps autoConnect active.
			// Example: headsets A and B both named "HM"; A fails with count 5 within 10 seconds,
			// so A is ignored and B is tried.
			if (!timeoutHandler.hasMessages(1))
				hideProgress();
			ignoredDevices.add(targetDevice);
			targetDevice = null;
			autoConnect();
		}
		else if (counter != null && counter.count == 6)
		{
			DebugLog.logWithTag(TAG, "onLostDevice: CancelEarphoneAuth");
			hideProgress();
		}
		else if (isEarphoneAuthDialogShowing())
		{
			dismissEarphoneAuthDialog();
			hideProgress();
			// An open auth dialog at the moment of loss is reported as authentication failure
			// (count 1), not connection failure.
			counter = new Counter();
			counter.count = 1;
			showConnectionError(counter);
			DebugLog.logWithTag(TAG, "onLostDevice: AuthFailure");
		}
		else
		{
			dismissEarphoneAuthDialog();
			hideProgress();
			counter = new Counter();
			counter.count = 2;
			showConnectionError(counter);
			DebugLog.logWithTag(TAG, "onLostDevice: ConnectionFailure");
		}
	}

	/**
	 * Rows past the end of the device list are blank filler rows.
	 */
	private static class DeviceListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private ArrayList<BluetoothDevice> devices;

		public DeviceListAdapter(Context context, ArrayList<BluetoothDevice> deviceList)
		{
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			devices = deviceList;
		}

		/**
		 * Returns null for an empty list and for positions past the last device.
		 */
		public BluetoothDevice getDevice(int position)
		{
			BluetoothDevice result = null;
			if (devices != null && !devices.isEmpty())
			{
				if (position < devices.size())
				{
					result = devices.get(position);
				}
			}
			return result;
		}

		// Always shows at least four rows
		@Override
		public int getCount()
		{
			// Example: 2 devices give 4 rows, 6 devices give 6 rows, and no list at all gives 4
			// rows.
			int result = 4;
			if (devices != null && !devices.isEmpty())
			{
				if (devices.size() < 4)
				{
					result = 4;
				}
				else
				{
					result = devices.size();
				}
			}
			return result;
		}

		@Override
		public Object getItem(int position)
		{
			return getDevice(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.layout_device_list_item, parent, false);
			}
			if (devices != null && !devices.isEmpty() && position < devices.size())
			{
				// Only positions inside the list get a device; getCount can report more rows than
				// there are devices.
				BluetoothDevice device = devices.get(position);
				TextView textTextView = ((TextView) convertView.findViewById(R.id.text));
				// The row shows the name after BleService.toDeviceName, while autoConnect
				// matches on the raw name.
				String deviceName = BleService.toDeviceName(device.getName());
				textTextView.setText(deviceName);
			}
			else
			{
				// A recycled filler row must not keep a vanished device's name.
				((TextView) convertView.findViewById(R.id.text)).setText("");
			}
			return convertView;
		}
	}

	// Message 1: auto-connection timeout, message 2: empty list timeout
	private class TimeoutHandler extends Handler
	{
		TimeoutHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// what 1 goes to onScanTimeout, what 2 shows the empty text, and any other value is
			// ignored.
			if (msg.what == 1)
			{
				onScanTimeout();
			}
			else if (msg.what == 2)
			{
				showEmptyMessage();
			}
		}
	}

	/**
	 * Stores the error for whichever of onResume, onBackStackPopped, onCallIdle, onLostDevice or
	 * the permission result reads it next.
	 */
	@Override
	public void onDetectionError(Counter counter)
	{
		((HeadphonesManagerApplication) getActivity().getApplication()).setLastError(counter);
	}

}
