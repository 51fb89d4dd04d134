/*
 * Runs a bound Android service that owns one GATT client connection and passes characteristic
 * reads, characteristic writes and notification-descriptor writes through a one-at-a-time gate. A
 * client binds, sets a GattEventListener, calls connect and, once connected, discoverServices;
 * each request then runs at once or, while busy is true, waits in requestQueue. With a listener
 * set, the read, write, descriptor and change callbacks report the event, clear busy and call
 * processNextRequest, which drains the queue in order. An A2DP profile proxy held while bound lets
 * isDeviceConnected match connected audio devices by name, and a bond-state receiver reconnects
 * the link after pairing.
 */
package com.renvetro.headphonesmanager.model.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.renvetro.headphonesmanager.model.DebugLog;
import com.renvetro.headphonesmanager.model.protocol.DeviceProfile;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * BLE通信を行うService
 *
 */
public class BleService extends Service {
	private static final String TAG = BleService.class.getSimpleName();

	//-----------------------------------------------
	// 定数
	//-----------------------------------------------
	public static final String DEVICE_NAME_PREFIX = "JVC HA-";
	public static final String DEVICE_NAME_SUFFIX = "BT";

	/**
	 * The _MODEL pair frames an advertised name and the pair above frames a connected device name;
	 * matchesDeviceName and toDeviceName both strip or add these, so changing any of the four
	 * constants changes matching and conversion together.
	 */
	public static final String DEVICE_NAME_PREFIX_MODEL = "";
	public static final String DEVICE_NAME_SUFFIX_MODEL = "A";

	/** サービスに接続されたnotifybroadcast **/
	public static final String ACTION_SERVICE_CONNECTED = "com.renvetro.headphonesmanager.model.ble.BleService.ACTION_SERVICE_CONNECTED";
	/** サービスが切断された時のnotifybroadcast **/
	public static final String ACTION_SERVICE_DISCONNECTED = "com.renvetro.headphonesmanager.model.ble.BleService.ACTION_SERVICE_DISCONNECTED";

	/**
	 * 名前マッチングチェック
	 * @param deviceName スキャンされた端末からのadvertise
	 * @param advertiseName 比較対象となる広告名称
	 * @return true:一致／false:不一致
	 */
	private static boolean matchesDeviceName(String deviceName, String advertiseName){
		// A null name on either side never matches.
		if(deviceName == null || advertiseName == null){
			return false;
		}

		// -----------------------------------------------------
		// 比較名を長さチェック
		// -----------------------------------------------------
		int matchLengthDevice = DEVICE_NAME_PREFIX.length() + DEVICE_NAME_SUFFIX.length();
		int matchLengthAdvertise = DEVICE_NAME_PREFIX_MODEL.length() + DEVICE_NAME_SUFFIX_MODEL.length();

		//-- 比較最低桁数を計算し、対象桁数を超えていない場合はマッチングNGとする
		if(deviceName.length() <= matchLengthDevice || advertiseName.length() <= matchLengthAdvertise){
			// Each name must be strictly longer than its own prefix plus suffix so at least one
			// tail character remains; with the current constants a device name needs 10 or more
			// characters and an advertised name 2 or more.
			return false;
		}

		// -----------------------------------------------------
		// 接頭語と省略語チェック
		// -----------------------------------------------------
		boolean advertisedTail = deviceName.startsWith(DEVICE_NAME_PREFIX) && deviceName.endsWith(DEVICE_NAME_SUFFIX);
		boolean scannedTail = advertiseName.startsWith(DEVICE_NAME_PREFIX_MODEL) && advertiseName.endsWith(DEVICE_NAME_SUFFIX_MODEL);

		// Each name must carry its own framing: deviceName the device prefix and suffix,
		// advertiseName the model prefix and suffix; the variable names are crossed relative to
		// what they test.
		if(advertisedTail == false || scannedTail == false){
			return false;
		}

		// -----------------------------------------------------
		// Tail nameにおける等価性を判定
		// -----------------------------------------------------
		String deviceTail = deviceName.substring(DEVICE_NAME_PREFIX.length(), deviceName.length() - DEVICE_NAME_SUFFIX.length());
		String scanTail = advertiseName.substring(DEVICE_NAME_PREFIX_MODEL.length(), advertiseName.length() - DEVICE_NAME_SUFFIX_MODEL.length());

		boolean isMatchEqual = false;
		// Only the first five device-tail characters are compared, so device tail "XYZ12345"
		// becomes "XYZ12" and equals the tail of advertised name "XYZ12A". An advertised tail
		// shorter than five matches only an identical device tail, and one longer than five can
		// never match.
		if(deviceTail.length() > 5){
			deviceTail = deviceTail.substring(0, 5);
		}

		isMatchEqual = deviceTail.equals(scanTail);

		return isMatchEqual;
	}

	/**
	 * 広告名称からデバイス名称に変換
	 * @param deviceName 広告名称
	 * @return デバイス名称（変換対象外の場合は引数そのまま）
	 */
	public static String toDeviceName(String deviceName){
		// -----------------------------------------------------
		// 名前長さチェック
		// -----------------------------------------------------
		int matchLength = DEVICE_NAME_PREFIX_MODEL.length() + DEVICE_NAME_SUFFIX_MODEL.length();
		// Names no longer than the model prefix plus suffix, currently one character, have no tail
		// and come back unchanged.
		if(deviceName.length() <=  matchLength){
			return deviceName;
		}

		// -----------------------------------------------------
		// 後方一致判定
		// -----------------------------------------------------
		boolean advertisedTail = deviceName.startsWith(DEVICE_NAME_PREFIX_MODEL) && deviceName.endsWith(DEVICE_NAME_SUFFIX_MODEL);
		// Only a name in advertised form is rewritten: "XYZ12A" loses its model suffix to give
		// tail "XYZ12", which is then wrapped in the device prefix and suffix. A name not ending
		// in the model suffix is returned as given.
		if(advertisedTail){
			String name = deviceName.substring(DEVICE_NAME_PREFIX_MODEL.length(), deviceName.length() - DEVICE_NAME_SUFFIX_MODEL.length());
			deviceName = DEVICE_NAME_PREFIX + name + DEVICE_NAME_SUFFIX;
		}

		return deviceName;
	}

	//-----------------------------------------------
	// メンバ変数
	//-----------------------------------------------
	/** リクエストがあるが、イベント待ちで処理できないもの **/
	private LinkedList<GattRequest> requestQueue;
	/** Gatt **/
	private BluetoothGatt gatt;
	/** Profile **/
	private BluetoothProfile profile;
	/** PROFILE ServiceListener **/
	private final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
		@Override
		public void onServiceConnected(int profileType, BluetoothProfile attachedProfile) {
			// The A2DP proxy arrives asynchronously after getProfileProxy; until then profile
			// stays null and isDeviceConnected returns false.
			profile = attachedProfile;
		}
		@Override
		public void onServiceDisconnected(int profileType) {
			// With the proxy gone isDeviceConnected reports false, and connectProfileProxy will
			// request a new proxy on the next bind.
			profile = null;
		}
	};

	/** BLEイベント受信Listener **/
	private GattEventListener listener;

	/** BroadcastReceiver **/
	private BroadcastReceiver bondReceiver;

	/** 現在リクエスト処理中か（true:処理中／false:なし） **/
	private boolean busy;

	/** Binder implementation **/
	private final IBinder binder = new LocalBinder();

	/** BLE イベントを受け取るコールバック処理定義を持つインスタンスの生成 **/
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			DebugLog.logWithTag(TAG, "== onCharacteristicChanged ==");
			// Every handler in this callback is gated on a listener: with none set the event is
			// dropped and neither busy nor the queue is touched.
			if (listener != null) {
				listener.onCharacteristicChanged(BleService.this, gatt,
						characteristic);

				// A notification is treated as a completion too: busy is cleared and the next
				// queued request started, even when no request was in flight.
				busy = false;
				processNextRequest();
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			DebugLog.logWithTag(TAG, "== onCharacteristicRead ==");
			if (listener != null) {
				// A non-success status goes to onError instead of onCharacteristicRead, but busy
				// is still cleared below so a failed read does not hold the queue.
				if (status == BluetoothGatt.GATT_SUCCESS) {
					listener.onCharacteristicRead(BleService.this, gatt,
							characteristic);
				} else {
					listener.onError(BleService.this, gatt, status);
				}

				// busy must be cleared before processNextRequest, not after: the helper that runs
				// the next request sets busy back to true when the stack accepts it, and clearing
				// it afterwards would let a new caller start a second operation alongside.
				busy = false;
				processNextRequest();
			}

		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			DebugLog.logWithTag(TAG, "== onCharacteristicWrite ==");
			if (listener != null) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					listener.onCharacteristicWrite(BleService.this, gatt,
							characteristic);
				} else {
					listener.onError(BleService.this, gatt, status);
				}

				// Same completion pattern as a read: the listener sees success or onError, then
				// the gate reopens and the next queued request runs.
				busy = false;
				processNextRequest();
			}

		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			// Only a success status is taken as a clean connect or disconnect;
			// GATT_INSUFFICIENT_AUTHENTICATION starts bond handling, and any other status is
			// reported through onError.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (newState == BluetoothGatt.STATE_CONNECTED) {
					// This handle becomes the one used by every request, discoverServices and
					// disconnect, and until it is set getGatt returns null; the fresh queue
					// created next drops requests left over from an earlier connection.
					BleService.this.gatt = gatt;

					// リクエストキューを初期化し、リクエストを受付可能化
					requestQueue = new LinkedList<GattRequest>();

					if (listener != null) {
						listener.onConnected(BleService.this, gatt);
					}
				} else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
					if (listener != null) {
						// Closing releases this client handle, nulling the field makes getGatt,
						// discoverServices and disconnect treat the service as unconnected, and
						// clearing busy lets requests after a reconnect run; queued requests stay
						// until the next STATE_CONNECTED replaces the queue.
						gatt.close();

						busy = false;
						BleService.this.gatt = null;
						listener.onDisconnected(BleService.this, gatt);
					}
				}
			} else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
				// ボンド設定用のレシーバーを生成
				registerBondReceiver();
			} else {
				// The error is reported whatever newState is; only a disconnect also closes and
				// clears the handle, otherwise the handle and busy are kept.
				if (listener != null) {
					// A link lost with an error status, such as a supervision timeout, is closed
					// and cleared the same way.
					if (newState == BluetoothGatt.STATE_DISCONNECTED) {
						gatt.close();

						busy = false;
						BleService.this.gatt = null;
					}
					listener.onError(BleService.this, gatt, status);
				}
			}
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			DebugLog.logWithTag(TAG, "== onDescriptorRead ==");
			if (listener != null) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					listener.onDescriptorRead(BleService.this, gatt,
							descriptor);
				} else {
					listener.onError(BleService.this, gatt, status);
				}

				busy = false;
				processNextRequest();
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			DebugLog.logWithTag(TAG, "== onDescriptorWrite ==");
			// This completes setCccdEnabled's descriptor write, so a request queued behind a
			// notification change runs only once this arrives.
			if (listener != null) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					listener.onDescriptorWrite(BleService.this, gatt,
							descriptor);
				} else {
					listener.onError(BleService.this, gatt, status);
				}

				busy = false;
				processNextRequest();
			}

		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {

			DebugLog.logWithTag(TAG, "== onServicesDiscovered ==");
			if (listener != null) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					// The loop only logs each service and characteristic UUID. Discovery leaves
					// busy and the queue alone, and requests made before this callback fail their
					// service lookup with 202 because getService sees only discovered services.
					List<BluetoothGattService> list = gatt.getServices();
					for (BluetoothGattService service : list) {
						DebugLog.logWithTag(TAG, "service uuid: " + service.getUuid());

						for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
							DebugLog.logWithTag(TAG, "characteristic uuid: " + characteristic.getUuid());

						}
					}

					listener.onServicesDiscovered(BleService.this, gatt);
				} else {
					listener.onError(BleService.this, gatt, status);
				}
			}

		}
	};



	//-----------------------------------------------
	// 内部クラス
	//-----------------------------------------------

	/** LocalBinder **/
	public final class LocalBinder extends Binder {
		public BleService getService() {
			// Clients get the service object itself through this in-process binder and call its
			// methods directly.
			return BleService.this;
		}
	}

	//-----------------------------------------------
	// イベントリスナ
	//-----------------------------------------------

	/**
	 * BLE通信のイベントリスナ。<br>
	 * Gattから返却されるイベントを受け取り各動作に応じたイベント処理を行うリスナです。<br>
	 *
	 */
	public interface GattEventListener {
		/**
		 * GATTのキャラクタリスティック値変更を受け取ります。
		 * @param service このイベントを送出したサービス
		 * @param gatt Gattインスタンス
		 * @param characteristic 変更キャラクタリスティック
		 */
		public void onCharacteristicChanged(BleService service, BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic);

		/**
		 * GATTのキャラクタリスティックデータを読み込みます。
		 * @param service このイベントを送出したサービス
		 * @param gatt Gattインスタンス
		 * @param characteristic 読み込みキャラクタリスティック
		 */
		public void onCharacteristicRead(BleService service, BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic);

		/**
		 * GATTのキャラクタリスティック値変更が成功した時に返却されます。
		 * @param service このイベントを送出したサービス
		 * @param gatt Gattインスタンス
		 * @param characteristic 更新キャラクタリスティック
		 */
		public void onCharacteristicWrite(BleService service, BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic);

		/**
		 * GATTのキャラクタリスティックのディスクリプタデータを読み込みます。
		 * @param service このイベントを送出したサービス
		 * @param gatt Gatt-service
		 * @param descriptor 読み込みディスクリプタ
		 */
		public void onDescriptorRead(BleService service, BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor);

		/**
		 * GATTのキャラクタリスティックのディスクリプタ書き込みが成功した時に返却されます。
		 * @param service このイベントを送出したサービス
		 * @param gatt Gatt-service
		 * @param descriptor 変更ディスクリプタ
		 */
		public void onDescriptorWrite(BleService service, BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor);

		/**
		 * GATTツリーが見つかった時に返却されるイベント。
		 * @param service このイベントを送出したサービス
		 * @param gatt Gatt-service
		 */
		public void onServicesDiscovered(BleService service, BluetoothGatt gatt);

		/**
		 * BLE接続が行われた時に返却されるイベントです。
		 * @param service このイベントを送出したサービス
		 * @param gatt Gatt-service
		 */
		public void onConnected(BleService service, BluetoothGatt gatt);

		/**
		 * 切断時に通知されます。
		 * @param service このイベントを送出したサービス
		 * @param gatt Gatt-service
		 */
		public void onDisconnected(BleService service, BluetoothGatt gatt);

		/**
		 * BLE通信に関するエラーを伝達します。
		 * @param service このイベントを送出したサービス
		 * @param gatt Gatt-service
		 * @param status エラーステータス
		 */
		public void onError(BleService service, BluetoothGatt gatt, int status);
	}

	//-----------------------------------------------
	// 主要API
	//-----------------------------------------------
	/**
	 * BLEサービスを接続します。
	 * @param device 接続対象となるデバイス
	 */
	public synchronized void connect(BluetoothDevice device) {
		if (device != null) {
			// autoConnect false asks for a direct connection. The returned handle is not stored
			// here; it is picked up in onConnectionStateChange on success. A null device is
			// ignored.
			device.connectGatt(this, false, gattCallback);
		}
	}

	//-----------------------------------------------
	// BluetoothGatt要求
	//-----------------------------------------------
	/**
	 * イベントリスナを設定します。
	 * @param listener イベントリスナ
	 */
	public void setListener(GattEventListener listener) {
		// The listener must be set before connecting: while it is null every GATT event is dropped
		// and busy is never cleared by a callback.
		this.listener = listener;
	}

	/**
	 * キャラクタリスティックの読み込み要求を行います。
	 * この要求はキュー処理されます。
	 * @param serviceUuid 対象サービス
	 * @param characteristicUuid 対象キャラクタリスティック
	 *
	 */
	public synchronized void requestReadCharacteristic(UUID serviceUuid, UUID characteristicUuid) {

		// While an operation is in flight the request goes to the tail and runs after earlier
		// ones; requestQueue exists only after a STATE_CONNECTED callback. Type 1 marks a read in
		// processNextRequest, and the empty value is not used for reads.
		if (busy) {
			GattRequest request = GattRequest.create(1, serviceUuid,
					characteristicUuid, new byte[0]);
			requestQueue.offer(request);

			DebugLog.logWithTag(TAG, "requestReadCharacteristic offer");

		} else {
			// The read starts now. Only 206, a call the stack refused, is kept: the request is
			// pushed to the head so it runs first at the next completion. Results 201 to 203 (no
			// gatt, service or characteristic) are dropped without notice.
			int result = readCharacteristic(getGatt(), serviceUuid,
					characteristicUuid);
			if (result == 206) {
				GattRequest request = GattRequest.create(1, serviceUuid,
						characteristicUuid, new byte[0]);
				requestQueue.addFirst(request);

				DebugLog.logWithTag(TAG, "requestReadCharacteristic addFirst");
			}
		}
	}

	/**
	 * ノーティフィケーション通信の有効化要求を行います。
	 * この要求はキュー処理されます。
	 * @param serviceUuid 対象サービス
	 * @param characteristicUuid 対象キャラクタリスティック
	 * @param notificationEnable true:有効化／false:無効化
	 */
	public synchronized void requestNotificationEnable(UUID serviceUuid,
			UUID characteristicUuid, boolean notificationEnable) {

		if (busy) {
			// Type 3 carries the descriptor value rather than the boolean; processNextRequest
			// compares the array with ENABLE_NOTIFICATION_VALUE to recover it, so any other value
			// means disable.
			GattRequest request = GattRequest.create(3, serviceUuid,
					characteristicUuid,
					((notificationEnable) ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
							: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE));
			requestQueue.offer(request);

			DebugLog.logWithTag(TAG, "requestNotificationEnable offer");

		} else {
			// setNotificationEnabled both switches local delivery and writes the
			// client-configuration descriptor, setting busy on success; 205 (no such descriptor)
			// is dropped like the other lookup failures.
			int result = setNotificationEnabled(getGatt(), serviceUuid,
					characteristicUuid, notificationEnable);

			// setNotificationEnabledからのリターン結果を対象に、エラーの場合はリクエストをキューの先頭に追加してリトライ
			if (result == 206) {
				GattRequest request = GattRequest.create(3, serviceUuid,
						characteristicUuid, (notificationEnable) ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
								: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				requestQueue.addFirst(request);

				DebugLog.logWithTag(TAG, "requestNotificationEnable addFirst");

			}
		}
	}

	/**
	 * キャラクタリスティックの書き込み要求を行います。
	 * この要求はキュー処理されます。
	 * @param serviceUuid 対象サービス
	 * @param characteristicUuid 対象キャラクタリスティック
	 * @param value 書き込み値
	 */
	public synchronized void requestWriteCharacteristic(UUID serviceUuid,
			UUID characteristicUuid, byte[] value) {
		if (busy) {
			// Type 2 keeps the caller's array itself in the queue, as GattRequest.create stores it
			// without copying, so changing the array before the request runs changes what is
			// written.
			GattRequest request = GattRequest.create(2, serviceUuid,
					characteristicUuid, value);
			requestQueue.offer(request);

			DebugLog.logWithTag(TAG, "requestWriteCharacteristic offer");

		} else {
			// A null or empty value returns 200 and is discarded without a write.
			int result = writeCharacteristic(getGatt(), serviceUuid,
					characteristicUuid, value);

			// writeCharacteristicからのリターン結果を対象に、エラーの場合はリクエストをキューの先頭に追加してリトライ
			if (result == 206) {
				GattRequest request = GattRequest.create(2, serviceUuid,
						characteristicUuid, value);
				requestQueue.addFirst(request);

				DebugLog.logWithTag(TAG, "requestWriteCharacteristic addFirst");

			}
		}
	}
	/**
	 * デバイスが接続されているかのチェックを行います。
	 * @param deviceName 対象となる広告名ではなくデバイス名称
	 * @return true:接続済み／false:未接続
	 */
	public boolean isDeviceConnected(String deviceName) {
		if (deviceName == null) {
			return false;
		}

		if(profile == null){
			return false;
		}

		// Only devices the A2DP proxy reports as connected are checked; the GATT link is not
		// consulted. The argument is matched in advertised form and each device name in device
		// form, so "XYZ12A" matches a connected device named with the device prefix, "XYZ12345"
		// and the device suffix.
		List<BluetoothDevice> bondList = profile.getConnectedDevices();
		Iterator<BluetoothDevice> iterators = bondList.iterator();

		while (iterators.hasNext()) {
			BluetoothDevice device = iterators.next();

			if (matchesDeviceName(device.getName(), deviceName)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 現在接続しているGattを取得します。
	 * @return Gatt
	 */
	public BluetoothGatt getGatt() {
		return gatt;
	}

	/**
	 * 指定デバイスが接続中か否かを判定します。
	 * @param device 判定対象のデバイス
	 * @return true:接続中／false:未接続
	 */
	public boolean isConnectedDevice(BluetoothDevice device){
		// The GATT profile state is asked of the system for this device; STATE_CONNECTING counts
		// as connected, so this reports true while a connect is still pending.
		int state = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getConnectionState(device, BluetoothProfile.GATT);

		DebugLog.logWithTag(TAG, "isConnectedDevice ConnectionState " + state);
		if(state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_CONNECTING){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * 現在のBLE通信を切断します。
	 */
	public synchronized void disconnect() {
		if (gatt != null) {
			// Only asks the link to drop; close, clearing gatt and onDisconnected follow later in
			// onConnectionStateChange.
			gatt.disconnect();
		}
	}

	/**
	 * GATTツリーを探索します。
	 * @return true:探索処理の開始に成功／false:探索処理開始に失敗
	 */
	public boolean discoverServices() {

		if (gatt != null) {
			DebugLog.logWithTag(TAG, "== discoverServices ==");
			// Returns whether discovery started; the tree arrives later in onServicesDiscovered.
			// False when no connection has been recorded yet.
			return gatt.discoverServices();
		}
		return false;
	}

	//-----------------------------------------------
	// Service イベントハンドラ
	//-----------------------------------------------
	@Override
	public IBinder onBind(Intent intent) {
		// The A2DP proxy is requested only when none is held, and ACTION_SERVICE_CONNECTED is sent
		// on every call.
		connectProfileProxy();

		broadcast(ACTION_SERVICE_CONNECTED);
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// onUnbind runs once every client has unbound, so the A2DP proxy and the GATT link are
		// both let go here.
		disconnectProfileProxy();
		disconnect();

		broadcast(ACTION_SERVICE_DISCONNECTED);
		return false;
	}

	@Override
	public void onDestroy() {
		// The bond receiver lives as long as the service.
		if (bondReceiver != null) {
			// Unregistering is needed once registerBondReceiver has run, since the receiver is
			// registered on this service's context.
			unregisterReceiver(bondReceiver);
			bondReceiver = null;
		}
		super.onDestroy();
	}

	//-----------------------------------------------
	// 内部ロジック
	//-----------------------------------------------

	/**
	 * サービス接続・切断通知を受け取るためのIntentFilterを生成します。
	 */
	public static IntentFilter createIntentFilter() {
		final IntentFilter mIntentFilter = new IntentFilter();
		// Receivers registered with this filter hear both broadcasts sent from onBind and
		// onUnbind.
		mIntentFilter.addAction(ACTION_SERVICE_CONNECTED);
		mIntentFilter.addAction(ACTION_SERVICE_DISCONNECTED);

		return mIntentFilter;
	}

	private void broadcast(String message) {
		// The intent carries only the action, with no extras and no target package.
		Intent intent = new Intent(message);

		sendBroadcast(intent);
	}

	private void connectProfileProxy() {
		// Guarded by profile so a second bind does not request another proxy while one is held;
		// the proxy is delivered later to profileListener.
		if (profile == null) {
			BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			BluetoothAdapter adapter = bluetoothManager.getAdapter();

			adapter.getProfileProxy(this, profileListener,
					BluetoothProfile.A2DP);
		}
	}

	private void disconnectProfileProxy() {
		if (profile != null) {
			BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			BluetoothAdapter adapter = bluetoothManager.getAdapter();

			// profile stays set here; only profileListener.onServiceDisconnected clears it.
			adapter.closeProfileProxy(BluetoothProfile.A2DP, profile);
		}
	}

	/**
	 * **** インスタンス Gatt情報 Private methods ****
	 * 戻り値　100:要求成功／200:書き込みデータなし／201:Gattなし／202:サービスなし／
	 * 203:キャラクタリスティックなし／205:ディスクリプタなし／206:要求失敗
	 */
	private synchronized int readCharacteristic(BluetoothGatt gatt,
			UUID serviceUuid, UUID characteristicUuid) {

		DebugLog.logWithTag(TAG, "== readGattCharacteristic ==");

		if (gatt == null) {
			DebugLog.logWithTag(TAG, "readGattCharacteristic gatt null");
			return 201;
		}

		// getService looks only at the discovered tree, so before discovery this returns 202.
		BluetoothGattService gattService = gatt.getService(serviceUuid);
		if (gattService == null) {
			DebugLog.logWithTag(TAG, "readGattCharacteristic gattService null");
			return 202;
		}

		BluetoothGattCharacteristic characteristic = gattService
				.getCharacteristic(characteristicUuid);

		DebugLog.logWithTag(TAG,
				"readGattCharacteristic characteristic " + characteristic);

		if (characteristic == null) {
			return 203;
		}
		// busy is set only after every lookup succeeded, right before the stack call, so results
		// 201–203 leave busy as it was. A refused call (206) brings no callback, so it clears busy.
		busy = true;
		if (gatt.readCharacteristic(characteristic)) {
			return 100;
		}
		busy = false;
		return 206;
	}

	private synchronized int writeCharacteristic(BluetoothGatt gatt,
			UUID serviceUuid, UUID characteristicUuid, byte[] value) {

		DebugLog.logWithTag(TAG, "== writeGattCharacteristic ==");
		// Checked before the gatt, so an empty value gives 200 even without a connection.
		if (value == null || value.length == 0) {
			DebugLog.logWithTag(TAG,
					"writeGattCharacteristic packet null or length 0");
			return 200;
		}

		if (gatt == null) {
			DebugLog.logWithTag(TAG, "writeGattCharacteristic gatt null");
			return 201;
		}

		BluetoothGattService gattService = gatt.getService(serviceUuid);
		if (gattService == null) {
			DebugLog.logWithTag(TAG, "writeGattCharacteristic gattService null");
			return 202;
		}

		BluetoothGattCharacteristic characteristic = gattService
				.getCharacteristic(characteristicUuid);
		if (characteristic == null) {
			DebugLog.logWithTag(TAG,
					"writeGattCharacteristic characteristic null");
			return 203;
		}

		characteristic.setValue(value);
		// busy is raised before the stack call, not after: a completion callback clearing busy on
		// another thread could otherwise run first and then be overwritten, leaving busy stuck
		// true. A refused call brings no callback, so busy is reset on 206.
		busy = true;
		if (gatt.writeCharacteristic(characteristic)) {
			return 100;
		}
		busy = false;
		return 206;
	}

	private synchronized int setCccdEnabled(BluetoothGatt gatt, UUID serviceUuid,
			UUID characteristicUuid, boolean enabled, boolean isIndication) {
		if (gatt == null) {
			DebugLog.logWithTag(TAG, "setCccdEnabled gatt null");
			return 201;
		}

		BluetoothGattService gattService = gatt.getService(serviceUuid);

		if (gattService == null) {
			DebugLog.logWithTag(TAG, "setCccdEnabled gattService null");
			return 202;
		}

		BluetoothGattCharacteristic characteristic = gattService
				.getCharacteristic(characteristicUuid);

		if (characteristic == null) {
			DebugLog.logWithTag(TAG, "setCccdEnabled characteristic null");
			return 203;
		}

		// Local notification delivery is switched before the descriptor lookup, so a 205 result
		// leaves it switched even though the peripheral's configuration was not written.
		gatt.setCharacteristicNotification(characteristic, enabled);

		// Write configuration
		BluetoothGattDescriptor descriptor = characteristic
				.getDescriptor(DeviceProfile.GattUuids.DescriptorUuids.clientConfigUuid);
		if (descriptor == null) {
			DebugLog.logWithTag(TAG, "setCccdEnabled descriptor null");
			return 205;
		}
		byte[] value;
		// enabled with isIndication writes ENABLE_INDICATION_VALUE, enabled without it writes
		// ENABLE_NOTIFICATION_VALUE, and disabled always writes DISABLE_NOTIFICATION_VALUE
		// whichever mode was on.
		if (enabled) {
			if (isIndication) {
				DebugLog.logWithTag(TAG, "setCccdEnabled isIndication");
				value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
			} else {
				DebugLog.logWithTag(TAG, "setCccdEnabled isNotification");
				value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
			}
		} else {
			DebugLog.logWithTag(TAG, "setCccdEnabled disableNotification");

			value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
		}

		descriptor.setValue(value);
		busy = true;
		// Completion arrives in onDescriptorWrite, which clears busy and drains the queue.
		if (gatt.writeDescriptor(descriptor)) {
			return 100;
		}
		busy = false;
		return 206;
	}

	private int setIndicationEnabled(BluetoothGatt gatt, UUID serviceUuid,
			UUID characteristicUuid, boolean indicationEnabled) {

		DebugLog.logWithTag(TAG, "== setIndicationEnabled ==");
		return setCccdEnabled(gatt, serviceUuid, characteristicUuid,
				indicationEnabled, true);
	}

	private int setNotificationEnabled(BluetoothGatt gatt, UUID serviceUuid,
			UUID characteristicUuid, boolean notificationEnabled) {

		DebugLog.logWithTag(TAG, "== setNotificationEnabled ==");
		// Same path as indications but with isIndication false, so enabling writes
		// ENABLE_NOTIFICATION_VALUE.
		return setCccdEnabled(gatt, serviceUuid, characteristicUuid,
				notificationEnabled, false);
	}

	/**
	 * 次に処理され得るリクエストを処理
	 */
	private synchronized void processNextRequest() {
		// Called from the completion callbacks after busy is cleared; it removes the head request
		// and runs it. Any result other than 206, including a lookup failure, consumes the
		// request; a 206 puts the same request back at the head to wait for the next completion
		// callback.
		if (requestQueue != null && requestQueue.size() > 0) {
			GattRequest request = requestQueue.poll();

			if (request == null)
				return;

			DebugLog.logWithTag(TAG, "pollRequest type " + request.getType() + ", count " + requestQueue.size());

			// requestによる各型に対する型ごとのリクエスト処理の実施
			if (request.getType() == 1) {
				// readCharacteristic
				int result = readCharacteristic(getGatt(),
						request.getServiceUuid(), request.getCharacteristicUuid());
				
				// On 100 the read callback will call back into this method; on 200 to 203 the
				// request is simply gone.
				if (result != 206) {
					return;
				}
				requestQueue.addFirst(request);
				DebugLog.logWithTag(TAG, "requestReadCharacteristic addFirst");

			} else if (request.getType() == 2) {
				// writeCharacteristic
				int result = writeCharacteristic(getGatt(),
						request.getServiceUuid(),
						request.getCharacteristicUuid(), request.getValue());
				if (result != 206) {
					return;
				}
				requestQueue.addFirst(request);

				DebugLog.logWithTag(TAG, "requestWriteCharacteristic addFirst");

			} else if (request.getType() == 3) {
				// requestNotificationEnable
				if (Arrays.equals(request.getValue(),
						BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
					int result = setNotificationEnabled(getGatt(),
							request.getServiceUuid(),
							request.getCharacteristicUuid(), true);

					if (result != 206) {
						return;
					}
				} else {
					int result = setNotificationEnabled(getGatt(),
							request.getServiceUuid(),
							request.getCharacteristicUuid(), false);

					if (result != 206) {
						return;
					}
				}
				// Reached only after a 206 from either branch; the same request object, value
				// unchanged, goes back to the head.
				requestQueue.addFirst(request);

				DebugLog.logWithTag(TAG, "requestNotificationEnable addFirst");
			} else if (request.getType() == 4) {
				// requestIndicationEnable
				if (Arrays.equals(request.getValue(),
						BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)) {
					// Type 4 mirrors type 3 but compares the value with ENABLE_INDICATION_VALUE
					// and writes through setIndicationEnabled.
					int result = setIndicationEnabled(getGatt(),
							request.getServiceUuid(),
							request.getCharacteristicUuid(), true);

					if (result != 206) {
						return;
					}
				} else {
					int result = setIndicationEnabled(getGatt(),
							request.getServiceUuid(),
							request.getCharacteristicUuid(), false);

					if (result != 206) {
						return;
					}
				}
				requestQueue.addFirst(request);

				DebugLog.logWithTag(TAG, "requestIndicationEnable addFirst");
			}

		}
	}

	/**
	 * BluetoothBroadcastReceiverを登録し、Bond完了を待機します。
	 */
	private void registerBondReceiver(){

    	// Only one receiver is registered per service instance, and later authentication failures
    	// reuse it. onDestroy unregisters it.
    	if(bondReceiver != null){
    		return;
    	}

    	bondReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);

					// Only the device on the current gatt reaching BOND_BONDED triggers
					// gatt.connect, which reconnects using the existing handle; events while gatt
					// is null or for other devices are ignored.
					if(gatt != null && device.getAddress().equals(gatt.getDevice().getAddress()) && bondState == BluetoothDevice.BOND_BONDED){
						gatt.connect();
					}
				}
			}
		};

    	IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
    	// Once registered, the receiver stays for the life of the service and serves every later
    	// reconnect.
    	registerReceiver(bondReceiver, filter);
    }
}
