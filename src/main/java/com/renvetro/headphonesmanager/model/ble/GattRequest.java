package com.renvetro.headphonesmanager.model.ble;

import java.util.UUID;

/**
 * Gattリクエストデータ。<br>
 * BLE通信のリクエスト要求を該当情報に紐づけて処理中に保持しておくためのデータクラスです。<br>
 */
public class GattRequest {
	//-----------------------------------------------
	// 定数
	//-----------------------------------------------
	/** NULL **/
	private final static int TYPE_NULL = 0;

	//-----------------------------------------------
	// 生成
	//-----------------------------------------------
	/**
	 * リクエスト生成
	 * @param type リクエストタイプ
	 * @param serviceUuid 対象サービス
	 * @param characteristicUuid 対象キャラクタリスティックUUID
	 * @param value 付加データ
	 */
	public static GattRequest create(int type, UUID serviceUuid, UUID characteristicUuid, byte[] value){
		// Fields are set only here, since there are no setters. The value array is stored by
		// reference and is not copied.
		GattRequest instance = new GattRequest();

		instance.type = type;
		instance.serviceUuid = serviceUuid;
		instance.characteristicUuid = characteristicUuid;
		instance.value = value;

		return instance;
	}

	//-----------------------------------------------
	// メンバ変数
	//-----------------------------------------------
	/** Gatt要求種別 **/
	private int type = TYPE_NULL;
	/** 処理対象のサービスUUID **/
	private UUID serviceUuid;
	/** 処理対象のキャラクタリスティックUUID **/
	private UUID characteristicUuid;
	/** 要求付加データ **/
	private byte[] value;

	//-----------------------------------------------
	// 取得
	//-----------------------------------------------
	/**
	 * @return Gatt要求種別を取得します。
	 */
	public int getType() {
		// BleService reads 1 as read, 2 as write, 3 as notification setup and 4 as indication
		// setup. TYPE_NULL is only the field default, because create always sets type.
		return type;
	}

	/**
	 * @return 処理対象のサービスUUIDを取得します。
	 */
	public UUID getServiceUuid() {
		return serviceUuid;
	}

	/**
	 * 処理対象のキャラクタリスティックUUIDを取得します。
	 * @return 処理対象のキャラクタリスティックUUID
	 */
	public UUID getCharacteristicUuid() {
		return characteristicUuid;
	}

	/**
	 * 要求付加データを取得します。
	 * @return 要求付加データ
	 */
	public byte[] getValue() {
		// Returns the stored array itself, so a caller that changes it also changes what a queued
		// request will send.
		return value;
	}
}
