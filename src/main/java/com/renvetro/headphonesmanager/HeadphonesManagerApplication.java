/*
 * Application-wide holder of one EarphoneConnectionManager that the rest of the app reaches
 * through this object. Requests from screens (connect, bind, reset, change sound mode or beep
 * tone, read status or last error) go straight to the manager. The Listener callbacks are re-sent
 * as broadcasts whose actions are the Broadcast.Action strings. Frame and Counter payloads travel
 * as Serializable extras under Broadcast.Key.serializableData. The manager is built in onCreate,
 * so every method here depends on that having run first.
 */
package com.renvetro.headphonesmanager;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;

import com.renvetro.headphonesmanager.model.DebugLog;
import com.renvetro.headphonesmanager.model.EarphoneConnectionManager;
import com.renvetro.headphonesmanager.model.command.Counter;
import com.renvetro.headphonesmanager.model.protocol.Frame;
import com.renvetro.headphonesmanager.model.protocol.FrameSet;

import java.io.Serializable;

public class HeadphonesManagerApplication extends Application implements EarphoneConnectionManager.Listener {

    private static final String TAG = HeadphonesManagerApplication.class.getSimpleName();

    /**
     * Adds all eight Broadcast.Action strings, so one receiver registered with this filter hears
     * every event this class sends. A new action has to be added both here and in Action.
     */
    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Broadcast.Action.deviceProviderBound);
        filter.addAction(Broadcast.Action.deviceProviderUnbind);
        filter.addAction(Broadcast.Action.onWaitOperation);
        filter.addAction(Broadcast.Action.onEarphoneAuthStart);
        filter.addAction(Broadcast.Action.onEarphoneAuthSuccess);
        filter.addAction(Broadcast.Action.onLostDevice);
        filter.addAction(Broadcast.Action.onUpdateDeviceControl);
        filter.addAction(Broadcast.Action.onDetectionError);
        return filter;
    }

    /**
     * ブロードキャストのアクションとキー
     */
    public interface Broadcast {

        public interface Key {
            /**
             * Both payload types use this one key. A receiver tells them apart by the intent's
             * action: onUpdateDeviceControl carries a Frame and onDetectionError carries a
             * Counter.
             */
            String serializableData = "com.renvetro.headphonesmanager.HeadphonesManagerApplication.Broadcast.SerializableKey";
        }

        public interface Action {
            // ServiceのBIND完了イベント
            String deviceProviderBound = "com.renvetro.headphonesmanager.HeadphonesManagerApplication.Broadcast.Action.DeviceProviderBound";

            // Service切断イベント
            String deviceProviderUnbind = "com.renvetro.headphonesmanager.HeadphonesManagerApplication.Broadcast.Action.DeviceProviderUnbind";

            // 操作待ちイベント
            String onWaitOperation = "com.renvetro.headphonesmanager.HeadphonesManagerApplication.Broadcast.Action.OnWaitOperation";

            // 要イヤホン認証イベント
            String onEarphoneAuthStart = "com.renvetro.headphonesmanager.HeadphonesManagerApplication.Broadcast.Action.OnEarphoneAuthStart";

            // イヤホン認証成功イベント
            String onEarphoneAuthSuccess = "com.renvetro.headphonesmanager.HeadphonesManagerApplication.Broadcast.Action.OnEarphoneAuthSuccess";

            // 切断イベント
            String onLostDevice = "com.renvetro.headphonesmanager.HeadphonesManagerApplication.Broadcast.Action.OnLostDevice";

            // 通信データ更新イベント
            String onUpdateDeviceControl = "com.renvetro.headphonesmanager.HeadphonesManagerApplication.Broadcast.Action.OnUpdateDeviceControl";

            // 検出エラーイベント
            String onDetectionError = "com.renvetro.headphonesmanager.HeadphonesManagerApplication.Broadcast.Action.OnDetectionError";

        }

    }

    /**
     * Assigned only in onCreate and null before then, so calling any public method earlier throws
     * NullPointerException.
     */
    private EarphoneConnectionManager deviceManager;

    /**
     * The intent has an action but no component or package, so any receiver registered for that
     * action gets it.
     */
    private void sendBroadcastAction(String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Frame and Counter are passed in here as Serializable, which is what lets them ride as intent
     * extras.
     */
    private void sendBroadcastWithExtra(String action, Serializable object) {
        final Intent intent = new Intent(action);
        intent.putExtra(Broadcast.Key.serializableData, object);
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // This application is both a Context and an EarphoneConnectionManager.Listener, and it is
        // passed for both constructor arguments; the Listener methods below are what the manager
        // can call back.
        deviceManager = new EarphoneConnectionManager(this, this);
    }

    /**
     * 接続
     *
     * @param bluetoothDevice
     */
    public void connectDevice(BluetoothDevice bluetoothDevice) {
        DebugLog.logWithTag(TAG, "connectDevice");

        // エラー履歴の削除
        this.deviceManager.clearPendingResponse();
        // Both connect methods first clear the manager's pending response, which is the value
        // getLastError returns. This one then only hands the device to setTargetDevice.
        this.deviceManager.setTargetDevice(bluetoothDevice);
    }

    /**
     * 自動接続
     *
     * @param device
     */
    public void autoConnectDevice(BluetoothDevice device) {
        DebugLog.logWithTag(TAG, "autoConnectDevice");

        // エラー履歴の削除
        this.deviceManager.clearPendingResponse();
        // Calls connect directly, where connectDevice calls setTargetDevice instead.
        this.deviceManager.connect(device);
    }

    @Override
    public void onServiceBound(EarphoneConnectionManager manager) {
        sendBroadcastAction(Broadcast.Action.deviceProviderBound);
    }

    @Override
    public void onServiceUnbound(EarphoneConnectionManager manager) {
        sendBroadcastAction(Broadcast.Action.deviceProviderUnbind);
    }

    @Override
    public void onValueUpdated(EarphoneConnectionManager manager, Frame frame) {
        // The received Frame becomes the broadcast payload; onPendingResponse sends its Counter
        // the same way.
        sendBroadcastWithExtra(Broadcast.Action.onUpdateDeviceControl, frame);
    }

    /**
     * 処理完了待ち状態になったことを通知
     *
     * @param manager the data manager
     */
    @Override
    public void onStable(EarphoneConnectionManager manager) {
        sendBroadcastAction(Broadcast.Action.onWaitOperation);
    }

    /**
     * イヤホン認証開始通知
     *
     * @param manager the data manager
     */
    @Override
    public void onEarphoneAuthStart(EarphoneConnectionManager manager) {
        sendBroadcastAction(Broadcast.Action.onEarphoneAuthStart);
    }

    /**
     * イヤホン認証成功通知
     *
     * @param manager the data manager
     */
    @Override
    public void onAuthDone(EarphoneConnectionManager manager) {
        sendBroadcastAction(Broadcast.Action.onEarphoneAuthSuccess);
    }

    /**
     * 検出エラー
     */
    @Override
    public void onPendingResponse(EarphoneConnectionManager manager, Counter counter) {
        sendBroadcastWithExtra(Broadcast.Action.onDetectionError, counter);
    }

    /**
     * イヤホン切断通知
     */
    @Override
    public void onReset(EarphoneConnectionManager earphoneConnectionManager) {
        sendBroadcastAction(Broadcast.Action.onLostDevice);
    }

    /**
     * 接続状態取得
     */
    public boolean isConnected() {
        // Reports whether the manager's service is bound, not whether a device is linked;
        // isDeviceConnected and isEarphoneConnected ask those separately.
        return this.deviceManager.isServiceBound();
    }

    /**
     * デバイス接続状態取得
     */
    public boolean isDeviceConnected() {
        return this.deviceManager.isConnectedDevice(null, null);
    }

    /**
     * データ処理状況を取得
     */
    public boolean isWaitingOperation() {
        // The result is the manager's isAutoConnect value.
        return this.deviceManager.isAutoConnect();
    }

    /**
     * イヤホン検出音の変更
     */
    public boolean changeBeepTone(byte[] bytes) {
        return this.deviceManager.changeBeepTone(bytes);
    }

    /**
     * サービスのバインド
     */
    public void bindService() {
        this.deviceManager.bindService();
    }

    /**
     * 接続のリセット
     */
    public void resetConnection() {
        // Only asks the manager to disconnect; the onLostDevice broadcast is sent from onReset,
        // not from here.
        this.deviceManager.requestDisconnect();
    }

    /**
     * イヤホン状態取得
     */
    public boolean isEarphoneConnected() {
        return this.deviceManager.isReady();
    }

    /**
     * イヤホン状態更新
     */
    public boolean changeSoundMode(byte[] bytes) {
        return this.deviceManager.changeSoundMode(bytes);
    }

    /**
     * イヤホン Data取得
     */
    public FrameSet getDeviceControl() {
        return this.deviceManager.getStatus();
    }

    /**
     * イヤホン認証のキャンセル
     */
    public void cancelAuth() {
        this.deviceManager.cancelAuth();
    }

    /**
     * Makes the same call that both connect methods make before connecting.
     */
    public void clearLastError() {
        this.deviceManager.clearPendingResponse();
    }

    /**
     * エラー取得
     */
    public Counter getLastError() {
        return this.deviceManager.getPendingResponse();
    }

    /**
     * エラー設定
     */
    public void setLastError(Counter counter) {
        // getLastError and setLastError keep no field of their own; both go through the manager's
        // pending-response methods.
        this.deviceManager.setPendingResponse(counter);
    }

}
