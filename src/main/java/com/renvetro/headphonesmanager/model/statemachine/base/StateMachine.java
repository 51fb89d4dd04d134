/*
 * Moves messages from any thread onto one background thread and hands them to onMessage, which
 * subclasses override. sendMessage packs a Message2's code, characteristic UUID and payload into
 * an Android Message; MessageHandler unpacks them into a new Message2 on the looper thread and
 * calls onMessage, so handling runs serially there.
 */
package com.renvetro.headphonesmanager.model.statemachine.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.renvetro.headphonesmanager.model.command.Message2;

import java.util.UUID;

/**
 * 状態遷移マシン。<br>
 * 受信仕様を参考に各状態ごとに受信処理を全定義するためのフレームワーク。<br>
 */
public class StateMachine {
	/** ハンドラ **/
	protected Handler handler;

	public int state = 0;

	/** メッセージ用Bundle 情報：キャラクタリスティックUUID **/
	private final static String KEY_CHARACTERISTIC_UUID = "com.renvetro.headphonesmanager.model.statemachine.base.KEY_CHARACTERISTIC_UUID";
	/** メッセージ用Bundle 情報：キャラクタリスティック値 **/
	private final static String KEY_CHARACTERISTIC_VALUE = "com.renvetro.headphonesmanager.model.statemachine.base.KEY_CHARACTERISTIC_VALUE";

	/**
	 * コンストラクタ
	 */
	public StateMachine() {
		// Each instance starts its own thread and looper; onMessage always runs on it, never on
		// the sender's thread.
		HandlerThread thread = new HandlerThread("StateMachine");
		thread.start();

		Looper looper = thread.getLooper();

		handler = new MessageHandler(looper);
	}

	/**
	 * メッセージ受信ハンドラ。
	 * 各サブクラスにて状態ごとにOverrideします。
	 * @param message 受信メッセージ
	 */
	public void onMessage(Message2 message) {
		// override to do
	}



	/**
	 * メッセージ送信
	 * @param message 送信メッセージ
	 */
	public void sendMessage(Message2 message) {
		// message.code travels as what, and uuid and payload ride in a Bundle under the two keys
		// above.
		android.os.Message msg = handler.obtainMessage(message.code);

		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_CHARACTERISTIC_UUID, message.uuid);
		bundle.putSerializable(KEY_CHARACTERISTIC_VALUE, message.payload);
		msg.setData(bundle);
		msg.sendToTarget();
	}

	/**
	 * メッセージハンドラ
	 */
	private class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			Bundle bundle = msg.getData();
			UUID uuid = (UUID)bundle.getSerializable(KEY_CHARACTERISTIC_UUID);
			byte[] payload = (byte[])bundle.getSerializable(KEY_CHARACTERISTIC_VALUE);

			// A null uuid or payload on the sending side stays null in the rebuilt message.
			Message2 message = Message2.create(msg.what, uuid, payload);

			onMessage(message);
		}
	}
}
