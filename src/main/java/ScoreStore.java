/*
 * Keeps the best and last score, the best level and a small leaderboard in one record of the
 * PENGUIN record store. The constructor loads that record, or writes the defaults as a new record
 * when loading fails. save rewrites record 1 with the same field order: two ints, one UTF name,
 * five UTF pairs, then an int.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ScoreStore {

	//scores - my best and last
	public int[] scores = new int[] { 0, 0 };

	public int bestLevel = 0;

	// The rank that the score server gave the last submitted score.
	public String rank = "-";

	/**
	 * Row 0 is not stored. Row 1 holds the last score and a name, and rows 2 to 6 hold five pairs
	 * of strings.
	 */
	public String[][] leaderboard = new String[7][2];

	public ScoreStore() {

		leaderboard[1][0] = "0";
		leaderboard[1][1] = "0";

		for (int i = 0; i < 5; i++) {
			leaderboard[2 + i][0] = "-";
			leaderboard[2 + i][1] = "0";
		}

		RecordStore rs = null;
		RecordEnumeration re = null;
		
		try {
			rs = RecordStore.openRecordStore("PENGUIN", true);
			re = rs.enumerateRecords(null, null, true);
			// Reads the first record in the enumeration. On an empty store nextRecordId throws,
			// which sends control to the catch that writes the defaults.
			ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(re.nextRecordId()));
			DataInputStream dais = new DataInputStream(bais);

			scores[0] = dais.readInt();
			scores[1] = dais.readInt();

			// leaderboard[1][0] is not stored itself but is rebuilt from the last score.
			leaderboard[1][0] = scores[1] + "";
			leaderboard[1][1] = dais.readUTF();

			for (int i = 0; i < 5; i++) {
				leaderboard[2 + i][0] = dais.readUTF();
				leaderboard[2 + i][1] = dais.readUTF();
			}

			bestLevel = dais.readInt();

			rs.closeRecordStore();

		} catch (Exception rse) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream daos = new DataOutputStream(baos);

				daos.writeInt(scores[0]);
				daos.writeInt(scores[1]);
				daos.writeUTF(leaderboard[1][1]);

				for (int i = 0; i < 5; i++) {
					daos.writeUTF(leaderboard[2 + i][0]);
					daos.writeUTF(leaderboard[2 + i][1]);
				}

				daos.writeInt(bestLevel);
				daos.flush();
				daos.close();

				byte[] profileData = baos.toByteArray();

				// In a new store this first record gets id 1, the id that save overwrites.
				rs.addRecord(profileData, 0, profileData.length);
			} catch (Exception e2) {}
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e) {}
		}
	}

	public void save(int score, int level, String[][] leaderboard) {

		RecordStore rs = null;

		// The caller's array is kept by reference, and its rows 1 to 6 are what gets written.
		this.leaderboard = leaderboard;

		if (score > scores[0]) {
			scores[0] = score;
		}

		// The last score is always replaced, even by a lower one; the best score and best level
		// only rise.
		scores[1] = score;

		if (level > bestLevel) {
			bestLevel = level;
		}

		// A failed write is dropped silently, leaving the fields updated in memory but the record
		// unchanged.
		try {
			rs = RecordStore.openRecordStore("PENGUIN", true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream daos = new DataOutputStream(baos);

			daos.writeInt(scores[0]);
			daos.writeInt(scores[1]);
			daos.writeUTF(leaderboard[1][1]);

			for (int i = 0; i < 5; i++) {
				daos.writeUTF(leaderboard[2 + i][0]);
				daos.writeUTF(leaderboard[2 + i][1]);
			}

			daos.writeInt(bestLevel);
			daos.flush();
			daos.close();

			byte[] profileData = baos.toByteArray();

			rs.setRecord(1, profileData, 0, profileData.length);

		} catch(Exception e) {

		} finally {

			try {
				if(rs != null) {
					rs.closeRecordStore();
				}
			} catch(Exception e) {}
		}
	}

}
