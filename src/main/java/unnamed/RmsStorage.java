package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * RMS辅助工具
 */
public final class RmsStorage {
	/** 主要存储区引用 */
	public static RecordStore store = null;
	/** 记录1的数据缓存 */
	private static byte[] cache;
	/** 默认记录内容 */
	private static byte[] defaultRecord = new byte[]{40, 3, 3};

	/**
	 * 加载RMS存储区
	 */
	public static void load() {
		System.out.println("RMSManager: Start loading.");

		try {
			store = RecordStore.openRecordStore("ConByte", true);
			
			// An empty store gets the default record as record 1, the record the cache mirrors.
			if ( store.getNumRecords() == 0) {
				// RMS 存储为空，写入默认值
				cache = defaultRecord;
				store.addRecord(defaultRecord, 0, defaultRecord.length);
			} else {
				byte[] data = store.getRecord(1);
				// 判断是否和当前规格相符
				if (defaultRecord.length != data.length) {
					cache = defaultRecord;
					// 用默认值重新存储
					writeByteAt(1, 0, cache[0], true);
					System.out.println("RMSManager: An old rms has been deleted.");
				} else {
					cache = data;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("RMSManager: Load error.");
			// After a load failure the cache still serves reads, but store may be null and writes
			// will be caught.
			cache = defaultRecord;
		}

	}

	/**
	 * 读取指定条目指定字节
	 * @param recordID 条目
	 * @param offset 字节偏移
	 * @param defaultValue 默认值
	 * @return 字节内容
	 */
	public static byte readByteAt(int recordID, int offset, byte defaultValue) {
		byte value = 0;
		if (recordID == 1) {
			// 记录1直接读缓存
			value = cache[offset];
		} else {
			try {
				byte[] src = store.getRecord(recordID);
				value = src[offset];
			} catch (Exception ex) {
				value = defaultValue;
			}
		}
		return value;
	}

	/**
	 * 读取系统存储区指定字节
	 * @param offset 字节偏移
	 * @return 字节内容
	 */
	public static byte readByte(int offset) {
		return readByteAt(1, offset, (byte) 0);
	}

	/**
	 * 写入系统RMS的字节
	 * @param offset 未使用，总是写入偏移0
	 * @param value 尝试写入的新值
	 */
	public static void writeByte(int offset, byte value) {
		writeByteAt(1, 0, value, true);
	}
	
	/**
	 * 写入系统存储区指定字节
	 * @param offset 字节偏移
	 * @param value 尝试写入的新值
	 * @param persist 是否同时写入RMS
	 */
	public static void saveByte(int offset, byte value, boolean persist) {
		writeByteAt(1, offset, value, persist);
	}

	/**
	 * 写入指定键值指定字节序号
	 * @param recordID 键值记录
	 * @param offset 字节偏移
	 * @param value 尝试写入的新值
	 * @param persist 是否同时写入RMS
	 */
	public static void writeByteAt(int recordID, int offset, byte value, boolean persist) {
		if (recordID == 1) {
			// 记录1同时更新缓存
			cache[offset] = value;
		}
		if (persist) { // 写入RMS
			try {
				if (recordID > store.getNumRecords()) {
					// 补足缺少的记录
					byte[] blank = new byte[1];
					// Adds records until recordID exists.
					for (int i = store.getNumRecords(); i < recordID; i++) {
						store.addRecord(blank, 0, blank.length);
					}
				}
				byte[] data;
				if (recordID == 1) data=cache;
				else data = store.getRecord(recordID);
				
				// A short record is grown to offset+1, keeping existing bytes.
				if (data.length < offset + 1) {
					byte[] target = new byte[offset + 1];
					System.arraycopy(data, 0, target, 0, data.length); // 拷贝原数据
					target[offset] = value;
					store.setRecord(recordID, target, 0, target.length);
					System.out.println("RMS: SaveByte: Bigger " + data.length + " to " + target.length);
				} else {
					data[offset] = value;
					store.setRecord(recordID, data, 0, data.length);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 读取字符串（UTF-16LE）
	 * @param storeName 存储区
	 * @param recordID 条目
	 * @param defaultValue 默认值
	 * @return 字符串
	 */
	public final static String readString(
			String storeName, int recordID, String defaultValue) {
		
		String result=defaultValue;
		RecordStore storage= null;

		try {
			// Does not create the store; a missing store or record yields defaultValue.
			storage= RecordStore.openRecordStore(storeName,false);
			// A missing record gives defaultValue and the store is still closed.
			result=readStringFrom(storage, recordID, defaultValue);
			storage.closeRecordStore();
		}catch (Exception ex) {
		}
		return result;
	}

	/**
	 * 写入字符串到RMS Store，编码 UTF-16LE
	 * @param storeName 存储器名称
	 * @param recordID 条目
	 * @param text 字符串
	 * @return 出现错误返回false
	 */
	public final static boolean writeString(String storeName, int recordID, String text) {
		RecordStore storage;

		try {
			// 打开存储区
			storage= RecordStore.openRecordStore(storeName,true);
		} catch (Exception e) {
			return false;
		}

		// 编码并写入数据
		try {
			byte[] buffer= TextCodec.encodeUtf16Le(text);
			byte[] filler = new byte[1];
			// 检查是否需要分配新的区域
			if (recordID > storage.getNumRecords()) {
				// Records are numbered from 1, so one-byte fillers are added until recordID exists
				// before setRecord.
				for (int i = storage.getNumRecords(); i < recordID; i++) {
					storage.addRecord(filler, 0, 1);// 遍历创建
				}
			}
			storage.setRecord(recordID,buffer,0,buffer.length);
				
			storage.closeRecordStore();
			return true;
		} catch (Exception ex) {
			// The store is closed when writing fails too.
			try {
				storage.closeRecordStore();
			} catch (Exception e) {
			}
			return false;
		}
	}

	/**
	 * 从已经打开的存储区读取一个字符串
	 * @param storage 已打开的存储器
	 * @param recordID 条目
	 * @param defaultValue 默认值（出现错误返回此值）
	 * @return 字符串
	 */
	public final static String readStringFrom(RecordStore storage, int recordID, String defaultValue) {
		String result=defaultValue;

		try {
			result=TextCodec.decodeUtf16Le(storage.getRecord(recordID));
		}catch (Exception ex) {
		}
		return result;
	}
	
	/**
	 * 写入字符串到已经打开的RMS Store（UTF-16LE）
	 * @param storage 存储器
	 * @param recordID 条目
	 * @param text 要写入的字符串
	 * @return 出现错误返回false
	 */
	public final static boolean writeStringTo(RecordStore storage, int recordID, String text) {
		// 编码并写入数据
		try {
			byte[] buffer= TextCodec.encodeUtf16Le(text);
			byte[] filler = new byte[1];
			// 检查是否需要分配新的区域
			if (recordID > storage.getNumRecords()) {
				for (int i = storage.getNumRecords(); i < recordID; i++) {
					storage.addRecord(filler, 0, 1);// 遍历创建
				}
			}
			// The caller owns the store and must close it.
			storage.setRecord(recordID,buffer,0,buffer.length);
				
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

}
