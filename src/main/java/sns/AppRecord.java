/*
 * Saves and loads a single game-progress record in the device record store. writeData packs the
 * sound flag, four equipped flags, four equipment levels, the actor's level, experience,
 * next-level experience and the stage into record 1, and readData reads them back in the same
 * order. Each call opens the store and closes it before returning.
 */
package sns;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class AppRecord {

	public  RecordStore store;

	/**
	 * Creates the store if it is missing; on failure, store keeps its previous value and the error
	 * is only printed.
	 */
	public void openRecord() {
		try {
			store = RecordStore.openRecordStore("XXXX", true);// 打开或创建记录区
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean readData(cActor _cactor) {
		System.out.println("1111111111");
		openRecord();
		try {
			// Fields must be read in the same order and with the same types as writeData writes
			// them; the record is 37 bytes, made of 5 booleans and 8 ints.
			ByteArrayInputStream bais = new ByteArrayInputStream(store
					.getRecord(1));
			DataInputStream dis = new DataInputStream(bais);
			AppSound.soundOn = dis.readBoolean();
			for(int i = 0 ; i < 4 ; i++)
			{
				cActor.equipped[i] = dis.readBoolean();
				
			}
			for(int i = 0 ; i < 4 ; i++)
			{
				cActor.equipLevel[i] = dis.readInt();
			}
			_cactor.level = dis.readInt();
			_cactor.exp = dis.readInt();
			_cactor.nextLevelExp = dis.readInt();
			cGame.stage = dis.readInt();
			bais.close();
			dis.close();
			store.closeRecordStore();
			System.gc();
			return true;
		} catch (Exception e) {
			// Any failure returns false, including the missing record before the first save, and
			// closes the store.
			closeStore();
			return false;
		}
	}

	public boolean writeData(cActor _cactor) {
		openRecord();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeBoolean(AppSound.soundOn);
			for(int i = 0 ; i < 4 ; i++)
			{
				dos.writeBoolean(cActor.equipped[i]);
			}
			for(int i = 0 ; i < 4 ; i++)
			{
				dos.writeInt(cActor.equipLevel[i]);
			}
			dos.writeInt(_cactor.level);
			dos.writeInt(_cactor.exp);
			dos.writeInt(_cactor.nextLevelExp);
			dos.writeInt(cGame.stage);
			// A failed store makes this method return false.
			updateRecord(baos.toByteArray());
			baos.close();
			dos.close();
			store.closeRecordStore();
			System.gc();
			return true;
		} catch (Exception e) {
			closeStore();
			return false;
		}
	}

	public void updateRecord(byte[] data) throws RecordStoreException {
		// An empty store gets its first record, which is record 1 in a new store; otherwise record
		// 1 is overwritten, so there is only one save slot.
		if (store.getNumRecords() == 0) {
			store.addRecord(data, 0, data.length);
		} else {
			store.setRecord(1, data, 0, data.length);
		}
	}

	private void closeStore() {
		try {
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

}
