/*
 * Wraps a content resolver to read and write the DVB program, channel-point, bouquet, booking and
 * key-value tables behind DVBConstant's content URIs, turning cursor rows into FCProgData,
 * FCChDotData, BouquetTab and FCBookData objects and turning those objects back into
 * ContentValues. One shared instance comes from getInstance, which rebinds the context and
 * resolver on every call, so every method uses the resolver of the most recent caller. Program
 * rows pack list-valued fields into colon-separated strings: bouquet ids go in AllBouquetID and
 * per-track audio fields go in four parallel columns. The add and update methods join these
 * strings and the query methods split them apart again. Each single delete reports success only
 * when at least one row was affected.
 */
package com.fc.dvb.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.hidvb.Audio;
import android.hidvb.BouquetTab;
import android.hidvb.CableChDotData;
import android.hidvb.DBNode;
import android.hidvb.TerChDotData;
import android.hidvb.Video;
import android.net.Uri;
import android.util.Log;

import com.syvorix.common.ctrl.FCBookData;
import com.syvorix.common.ctrl.FCChDotData;
import com.syvorix.common.ctrl.FCProgData;
import com.syvorix.common.util.DVBTYPE;

import java.util.ArrayList;

public class DVBDBOpt {

	
	private static final String TAG = "DVBDBOpt";
	/**
	 * Resolver behind every query, insert, update and delete; it is replaced each time getInstance
	 * is called.
	 */
	private ContentResolver mContentResolver;
	/**
	 * Kept so addChDotData can ask DVBConstant for the current DVB type.
	 */
	private Context mContext;
	
	/**
	 * Created lazily on the first getInstance call; syncObj guards only that creation step.
	 */
	private static DVBDBOpt mInstance = null;
	private static Object syncObj = new Object();

	/**
	 * Private so that instances are obtained only through getInstance.
	 */
	private DVBDBOpt () {
		
	}
	
	/**
	 * Stores the context and takes the resolver from it; this must run before any database method,
	 * and getInstance makes sure it does.
	 */
	private void setContext (Context context) {
		mContext = context;
		mContentResolver = mContext.getContentResolver();
	}
	
	/**
	 * Creates the instance under syncObj on the first call, then on every call points it at the
	 * given context's resolver; all callers get the same object back.
	 */
	public static DVBDBOpt getInstance(Context context) {
		synchronized (syncObj) {
			if (mInstance == null) {
				mInstance = new DVBDBOpt();
			}
		}

		// Rebinding happens outside the lock on each call, so the latest caller's context applies
		// to everyone holding the instance.
		mInstance.setContext(context);

		return mInstance;
	}
	
	/**
	 * Reads every program row into FCProgData, ordered by ServiceIndex, then Frequency, then
	 * ServiceID, all ascending; gives an empty list when the resolver returns no cursor or no
	 * rows.
	 */
	public ArrayList<FCProgData> queryAllProgs () {
		ArrayList<FCProgData> dataList = new ArrayList<FCProgData>();
		
		//order by index Asc
		String sortOrder = "ServiceIndex" + " Asc" + "," + 
						   "Frequency"	  + " Asc" + "," + 
				           "ServiceID"     + " Asc";
		 
		// Passing no projection and no selection returns all columns of all rows.
		Cursor cursor = mContentResolver.query(DVBConstant.ProgTable.CONTENT_URI, null, null, null, sortOrder);

		if (null != cursor) {
			while (cursor.moveToNext()) {
				
				FCProgData data = new FCProgData();
				data.dbID = cursor.getInt(cursor.getColumnIndex(DVBConstant.ProgTable.ID));				
				data.AudioChannel = cursor.getInt(cursor.getColumnIndex("AudioChannel"));
				data.AudioVol = cursor.getInt(cursor.getColumnIndex("AudioVol"));
    			data.FrontendID = cursor.getInt(cursor.getColumnIndex("FrontendID"));
    			data.Frontendtype = cursor.getInt(cursor.getColumnIndex("Frontendtype"));
    			data.NetworkID = cursor.getInt(cursor.getColumnIndex("NetworkID"));
    			data.PcrPid = cursor.getInt(cursor.getColumnIndex("PcrPid"));
    			data.PmtPid = cursor.getInt(cursor.getColumnIndex("PmtPid"));
    			data.ProgProperty = cursor.getLong(cursor.getColumnIndex("ProgProperty"));
    			data.frequency = cursor.getLong(cursor.getColumnIndex("Frequency"));
    			data.serviceIndex = cursor.getInt(cursor.getColumnIndex("ServiceIndex"));
    			
    			int mute = cursor.getInt(cursor.getColumnIndex("IsMute"));
    			// Only a stored 1 counts as muted; any other value reads as unmuted.
    			data.bIsMute = mute == 1;
    			data.audioTrack = cursor.getInt(cursor.getColumnIndex("AudioTrack"));
    			
    			String progname = cursor.getString(cursor.getColumnIndex("ProgramName"));
    			// Names that are blank after trimming are replaced with a fixed default name, so
    			// callers never get a blank ProgramName.
    			if (progname.trim().isEmpty()) {
    				progname = "没有节目名称";
    			}
    			data.ProgramName = progname;
    			data.LogicNum = cursor.getInt(cursor.getColumnIndex("logicNum"));
    			data.ProviderName = cursor.getString(cursor.getColumnIndex("ProviderName"));    		
    			data.Reserved = cursor.getInt(cursor.getColumnIndex("Reserved"));
    			data.ServiceID = cursor.getInt(cursor.getColumnIndex("ServiceID"));
    			data.ServiceType = cursor.getInt(cursor.getColumnIndex("ServiceType"));
    			data.TsID = cursor.getInt(cursor.getColumnIndex("TsID"));
    			
    			Video video = new Video();
    			video.VideoEncType = cursor.getLong(cursor.getColumnIndex("VideoEncType"));
    			video.VideoPid = cursor.getInt(cursor.getColumnIndex("VideoPid"));
    			data.VideoEX = video;
    			
    			data.AudioExtNum = cursor.getInt(cursor.getColumnIndex("AudioExtNum"));
    			data.tableVersion = cursor.getInt(cursor.getColumnIndex("TableVersion"));
    			
    			// bouquet ids are stored colon-separated
    			String StrBouquet = cursor.getString(cursor.getColumnIndex("AllBouquetID"));
    			// Example: "3:17" adds 3 and 17 to bouquetList; a null or blank column leaves the
    			// list as FCProgData created it.
    			if (null != StrBouquet && !StrBouquet.trim().isEmpty()) {
    				String[] bouquetId = StrBouquet.split(":");
    				int size = bouquetId.length;
    				for (int i = 0; i < size; ++i) {
    					data.bouquetList.add(Long.valueOf(bouquetId[i]));
    				}
    			}
    			
    			// audio tracks are stored as colon-separated columns
    			if (data.AudioExtNum >= 1) {
    				String strAudioencType = cursor.getString(cursor.getColumnIndex("AudioEncType"));
    				String strAudioencType2 = cursor.getString(cursor.getColumnIndex("AudioEncType2"));
    				String strAudioLan = cursor.getString(cursor.getColumnIndex("Audiolan"));
    				String strAudioPid = cursor.getString(cursor.getColumnIndex("AudioPid"));
    				
    				String[] audioEncTypes = strAudioencType.split(":");
    				String[] audioEncTypes2 = strAudioencType2.split(":"); 
    				String[] audioLans = strAudioLan.split(":");
    				String[] audioPids = strAudioPid.split(":");
    				
    				/* find the smallest array */
    				int legalSize = 0;
    				// legalSize becomes the smallest of the encoding-type count, language count,
    				// pid count and AudioExtNum. Example: 3 types, 2 languages, 3 pids and
    				// AudioExtNum 4 give 2 tracks.
    				legalSize = audioEncTypes.length > audioLans.length? audioLans.length : audioEncTypes.length;
    				legalSize = legalSize > audioPids.length? audioPids.length : legalSize;
    				legalSize = legalSize > data.AudioExtNum? data.AudioExtNum : legalSize;    				
    				
    				ArrayList<Audio> list = new ArrayList<Audio>();
    				for (int m = 0; m < legalSize; ++m) {
    					Audio audio = new Audio();
    					// Each part must parse as a number, because Long.valueOf and
    					// Integer.valueOf throw NumberFormatException on anything else, and that
    					// ends the whole query.
    					audio.AudioEncType = Long.valueOf(audioEncTypes[m]);
    					audio.EncType =  Integer.valueOf(audioEncTypes2[m]);
    					audio.Audiolan = Integer.valueOf(audioLans[m]);
    					audio.Audiopid = Integer.valueOf(audioPids[m]);
    					
    					list.add(audio);
    				}
    				/* AudioExtNum is corrected to the number of tracks actually parsed */
    				data.AudioExtNum = legalSize;  
    				data.AudioEX = list;  				
    			}
    			dataList.add(data);
			}
			
			// The cursor is closed only after every row has been read.
			cursor.close();
		}
		
		return dataList;
	}

	/**
	 * Updates programs by dbID in list order and stops at the first call that returns false; a
	 * null or empty list returns false.
	 */
	public boolean updateProgData(ArrayList<FCProgData> dataList) {
		if (null == dataList || dataList.isEmpty()) {
			return false;
		}

		for (FCProgData data : dataList) {	
			if (false == updateProgData(data)) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * find the progs matching the given service ids
	 * @param frequency -1 to match any frequency
	 * @return
	 */
	public ArrayList<FCProgData> findProgData(long frequency, long tsId, long networkId, long serviceId) {
		ArrayList<FCProgData> dataList = new ArrayList<FCProgData>();
		
		String sections = null;
		// With frequency -1 a row only has to match ServiceID, NetworkID and TsID, so the same
		// service on several frequencies all come back; any other value adds an exact Frequency
		// match. Example: (-1, 5, 1, 100) builds ServiceID=100 AND NetworkID=1 AND TsID=5.
		if (frequency == -1) {
			sections = "ServiceID" + "=" + serviceId + " AND " +
					   "NetworkID" + "=" + networkId + " AND " +
					   "TsID" + "=" + tsId;
		} else {
			sections = "ServiceID" + "=" + serviceId + " AND " +
					   "NetworkID" + "=" + networkId + " AND " +
					   "TsID" + "=" + tsId + " AND " +
					   "Frequency" + "=" + frequency;
		}		
		// No sort order is passed, unlike in queryAllProgs.
		Cursor cursor = mContentResolver.query(DVBConstant.ProgTable.CONTENT_URI, null, sections, null, null);

		if (null != cursor) {
			while (cursor.moveToNext()) {
				
				// This row mapping repeats queryAllProgs field for field, so any column change has
				// to be made in both places.
				FCProgData data = new FCProgData();
				data.dbID = cursor.getInt(cursor.getColumnIndex(DVBConstant.ProgTable.ID));				
				data.AudioChannel = cursor.getInt(cursor.getColumnIndex("AudioChannel"));
				data.AudioVol = cursor.getInt(cursor.getColumnIndex("AudioVol"));
    			data.FrontendID = cursor.getInt(cursor.getColumnIndex("FrontendID"));
    			data.Frontendtype = cursor.getInt(cursor.getColumnIndex("Frontendtype"));
    			data.NetworkID = cursor.getInt(cursor.getColumnIndex("NetworkID"));
    			data.PcrPid = cursor.getInt(cursor.getColumnIndex("PcrPid"));
    			data.PmtPid = cursor.getInt(cursor.getColumnIndex("PmtPid"));
    			data.ProgProperty = cursor.getLong(cursor.getColumnIndex("ProgProperty"));
    			data.frequency = cursor.getLong(cursor.getColumnIndex("Frequency"));
    			data.serviceIndex = cursor.getInt(cursor.getColumnIndex("ServiceIndex"));
    			
    			int mute = cursor.getInt(cursor.getColumnIndex("IsMute"));
    			data.bIsMute = mute == 1;
    			data.audioTrack = cursor.getInt(cursor.getColumnIndex("AudioTrack"));
    			
    			String progname = cursor.getString(cursor.getColumnIndex("ProgramName"));
    			if (progname.trim().isEmpty()) {
    				progname = "没有节目名称";
    			}
    			data.ProgramName = progname;
    			data.LogicNum = cursor.getInt(cursor.getColumnIndex("logicNum"));
    			data.ProviderName = cursor.getString(cursor.getColumnIndex("ProviderName"));    		
    			data.Reserved = cursor.getInt(cursor.getColumnIndex("Reserved"));
    			data.ServiceID = cursor.getInt(cursor.getColumnIndex("ServiceID"));
    			data.ServiceType = cursor.getInt(cursor.getColumnIndex("ServiceType"));
    			data.TsID = cursor.getInt(cursor.getColumnIndex("TsID"));
    			
    			Video video = new Video();
    			video.VideoEncType = cursor.getLong(cursor.getColumnIndex("VideoEncType"));
    			video.VideoPid = cursor.getInt(cursor.getColumnIndex("VideoPid"));
    			data.VideoEX = video;
    			
    			data.AudioExtNum = cursor.getInt(cursor.getColumnIndex("AudioExtNum"));
    			data.tableVersion = cursor.getInt(cursor.getColumnIndex("TableVersion"));
    			
    			// bouquet ids are stored colon-separated
    			String StrBouquet = cursor.getString(cursor.getColumnIndex("AllBouquetID"));
    			if (null != StrBouquet && !StrBouquet.trim().isEmpty()) {
    				String[] bouquetId = StrBouquet.split(":");
    				int size = bouquetId.length;
    				for (int i = 0; i < size; ++i) {
    					data.bouquetList.add(Long.valueOf(bouquetId[i]));
    				}
    			}
    			
    			// audio tracks are stored as colon-separated columns
    			if (data.AudioExtNum >= 1) {
    				String strAudioencType = cursor.getString(cursor.getColumnIndex("AudioEncType"));
    				String strAudioencType2 = cursor.getString(cursor.getColumnIndex("AudioEncType2"));
    				String strAudioLan = cursor.getString(cursor.getColumnIndex("Audiolan"));
    				String strAudioPid = cursor.getString(cursor.getColumnIndex("AudioPid"));
    				
    				String[] audioEncTypes = strAudioencType.split(":");
    				String[] audioEncTypes2 = strAudioencType2.split(":"); 
    				String[] audioLans = strAudioLan.split(":");
    				String[] audioPids = strAudioPid.split(":");
    				
    				/* find the smallest array */
    				int legalSize = 0;
    				legalSize = audioEncTypes.length > audioLans.length? audioLans.length : audioEncTypes.length;
    				legalSize = legalSize > audioPids.length? audioPids.length : legalSize;
    				legalSize = legalSize > data.AudioExtNum? data.AudioExtNum : legalSize;    				
    				
    				ArrayList<Audio> list = new ArrayList<Audio>();
    				for (int m = 0; m < legalSize; ++m) {
    					Audio audio = new Audio();
    					audio.AudioEncType = Long.valueOf(audioEncTypes[m]);
    					audio.EncType =  Integer.valueOf(audioEncTypes2[m]);
    					audio.Audiolan = Integer.valueOf(audioLans[m]);
    					audio.Audiopid = Integer.valueOf(audioPids[m]);
    					
    					list.add(audio);
    				}
    				/* AudioExtNum is corrected to the number of tracks actually parsed */
    				data.AudioExtNum = legalSize;  
    				data.AudioEX = list;  				
    			}
    			
    			dataList.add(data);
			}
			
			cursor.close();
		}
		
		return dataList;
	}
	
	/**
	 * 
	 * @param data updates the tuning and service columns only; volume, mute,
	 *             property and bouquets are left untouched
	 * @return
	 */
	public boolean updateProgDataForFixed (FCProgData data) {
		// Appending dbID to the table URI addresses only the row with that id.
		Uri updateUri = ContentUris.withAppendedId(DVBConstant.ProgTable.CONTENT_URI, data.dbID);

		ContentValues values = new ContentValues();

		values.put("Frequency", data.frequency);
		
		values.put("AudioTrack", data.audioTrack);
		values.put("ServiceIndex", data.serviceIndex);

		values.put("FrontendID", data.FrontendID);
		values.put("Frontendtype", data.Frontendtype);
		values.put("NetworkID", data.NetworkID);
		values.put("PcrPid", data.PcrPid);
		values.put("PmtPid", data.PmtPid);
		values.put("ProgramName", data.ProgramName);
		values.put("Reserved", data.Reserved);
		values.put("ServiceID", data.ServiceID);
		values.put("ServiceType", data.ServiceType);
		values.put("TsID", data.TsID);
		
		values.put("AudioExtNum", data.AudioExtNum);
		values.put("logicNum", data.LogicNum);
		values.put("ProviderName", data.ProviderName);

		values.put("TableVersion", data.tableVersion);

		// Video columns are written only when VideoEX is set; otherwise the stored values stay as
		// they are.
		if (null != data.VideoEX) {
			values.put("VideoEncType", data.VideoEX.VideoEncType);
			values.put("VideoPid", data.VideoEX.VideoPid);
		}
	
		
		// The audio columns are rebuilt from AudioEX, joined with ':' in the same order the
		// queries split them. Example: pids 101 and 102 with AudioExtNum 2 store "101:102". The
		// loop runs up to AudioExtNum, so AudioEX must hold at least that many entries.
		if (data.AudioExtNum > 0 && null != data.AudioEX && !data.AudioEX.isEmpty()) {
			String strAudioEncType = String.valueOf(data.AudioEX.get(0).AudioEncType);
			String strAudiolan = String.valueOf(data.AudioEX.get(0).Audiolan);
			String strAudioPid = String.valueOf(data.AudioEX.get(0).Audiopid);
			String strAudioEncType2 = String.valueOf(data.AudioEX.get(0).EncType);
			for (int m = 1; m < data.AudioExtNum; ++m) {
				strAudioEncType2 = String.format("%s%s%s", strAudioEncType2, ":", data.AudioEX.get(m).EncType);
				strAudioEncType = String.format("%s%s%s", strAudioEncType, ":", data.AudioEX.get(m).AudioEncType);
				strAudiolan = String.format("%s%s%d", strAudiolan, ":", data.AudioEX.get(m).Audiolan);
				strAudioPid = String.format("%s%s%d", strAudioPid, ":", data.AudioEX.get(m).Audiopid);
			}
			values.put("AudioEncType", strAudioEncType);
			values.put("AudioEncType2", strAudioEncType2);
			values.put("Audiolan", strAudiolan);
			values.put("AudioPid", strAudioPid);
		}
		
		// The affected-row count is not checked; the method returns true once the call completes.
		mContentResolver.update(updateUri, values, null, null);
		return true;
	}
	
	/**
	 * Writes every stored program field back to the row with data.dbID. Unlike
	 * updateProgDataForFixed, this includes channel, volume, property, mute and the bouquet list.
	 */
	public boolean updateProgData (FCProgData data) {
		Uri updateUri = ContentUris.withAppendedId(DVBConstant.ProgTable.CONTENT_URI, data.dbID);

		ContentValues values = new ContentValues();

		values.put("Frequency", data.frequency);
		values.put("AudioChannel", data.AudioChannel);
		values.put("AudioVol", data.AudioVol);
		values.put("ProgProperty", data.ProgProperty);
		// Mute is stored as 1 or 0, which matches the == 1 test used when reading.
		values.put("IsMute", data.bIsMute ? 1 : 0);
		values.put("AudioTrack", data.audioTrack);
		values.put("ServiceIndex", data.serviceIndex);

		values.put("FrontendID", data.FrontendID);
		values.put("Frontendtype", data.Frontendtype);
		values.put("NetworkID", data.NetworkID);
		values.put("PcrPid", data.PcrPid);
		values.put("PmtPid", data.PmtPid);
		values.put("ProgramName", data.ProgramName);
		values.put("Reserved", data.Reserved);
		values.put("ServiceID", data.ServiceID);
		values.put("ServiceType", data.ServiceType);
		values.put("TsID", data.TsID);
		
		values.put("AudioExtNum", data.AudioExtNum);
		values.put("logicNum", data.LogicNum);
		values.put("ProviderName", data.ProviderName);

		values.put("TableVersion", data.tableVersion);

		// process the bouquet attribute
		String strBouquet = "";
		// Joins bouquet ids with ':' and no trailing separator. Example: [3, 17] gives "3:17"; an
		// empty list stores an empty string, which the queries read back as no bouquets.
		for(int i = 0; i < data.bouquetList.size (); ++i) {
			if (i == 0) {
				strBouquet = String.valueOf(data.bouquetList.get(0));
			} else {
				strBouquet += ":" + String.valueOf(data.bouquetList.get(i));
			}
		}
		
		values.put("AllBouquetID", strBouquet);
		
		// As in updateProgDataForFixed, a null VideoEX leaves the video columns unchanged.
		if (null != data.VideoEX) {
			values.put("VideoEncType", data.VideoEX.VideoEncType);
			values.put("VideoPid", data.VideoEX.VideoPid);
		}
	
		
		// Same audio joining as updateProgDataForFixed; AudioEX must hold at least AudioExtNum
		// entries.
		if (data.AudioExtNum > 0 && null != data.AudioEX && !data.AudioEX.isEmpty()) {
			String strAudioEncType = String.valueOf(data.AudioEX.get(0).AudioEncType);
			String strAudiolan = String.valueOf(data.AudioEX.get(0).Audiolan);
			String strAudioPid = String.valueOf(data.AudioEX.get(0).Audiopid);
			String strAudioEncType2 = String.valueOf(data.AudioEX.get(0).EncType);
			for (int m = 1; m < data.AudioExtNum; ++m) {
				strAudioEncType2 = String.format("%s%s%s", strAudioEncType2, ":", data.AudioEX.get(m).EncType);
				strAudioEncType = String.format("%s%s%s", strAudioEncType, ":", data.AudioEX.get(m).AudioEncType);
				strAudiolan = String.format("%s%s%d", strAudiolan, ":", data.AudioEX.get(m).Audiolan);
				strAudioPid = String.format("%s%s%d", strAudioPid, ":", data.AudioEX.get(m).Audiopid);
			}
			values.put("AudioEncType", strAudioEncType);
			values.put("AudioEncType2", strAudioEncType2);
			values.put("Audiolan", strAudiolan);
			values.put("AudioPid", strAudioPid);
		}
		
		// The update count is ignored here as well, so true does not mean that a row changed.
		mContentResolver.update(updateUri, values, null, null);
		
		return true;
	}
	
	/**
	 * Inserts one new row per program; a null or empty list counts as success. Insert results are
	 * not checked, so true comes back once every insert call has run.
	 */
	public boolean addProgData (ArrayList<FCProgData> dataList) {
		if (null == dataList || dataList.size () == 0) {
			return true;
		}
		
		for (FCProgData data : dataList) {
			ContentValues values = new ContentValues();

			values.put("Frequency", data.frequency);
			values.put("AudioChannel", data.AudioChannel);
			// A volume of 0 is stored as 12; any non-zero volume is kept as it is.
			values.put("AudioVol", data.AudioVol == 0 ? 12 : data.AudioVol);

			values.put("FrontendID", data.FrontendID);
			values.put("Frontendtype", data.Frontendtype);
			values.put("NetworkID", data.NetworkID);
			values.put("PcrPid", data.PcrPid);
			values.put("PmtPid", data.PmtPid);
			values.put("ProgProperty", data.ProgProperty);
			values.put("ProgramName", data.ProgramName);
			values.put("Reserved", data.Reserved);
			values.put("ServiceID", data.ServiceID);
			values.put("ServiceType", data.ServiceType);
			values.put("TsID", data.TsID);
			
			values.put("AudioExtNum", data.AudioExtNum);
			
			if (data.audioTrack == -1) {
				// A track of -1 is replaced by 5 before storing, and the new value is also written
				// back into the caller's object.
				data.audioTrack = 5; //record default val
			}
			values.put("AudioTrack", data.audioTrack);
			values.put("ServiceIndex", data.serviceIndex);
			
			values.put("IsMute", data.bIsMute ? 1 : 0);
			
			values.put("logicNum", data.LogicNum);
			values.put("ProviderName", data.ProviderName);
			
			values.put("TableVersion", data.tableVersion);
			
			// process the bouquet attribute
			String strBouquet = "";
			// Uses the same ':' joining as updateProgData, so queryAllProgs can split it back into
			// bouquetList.
			for(int i = 0; i < data.bouquetList.size (); ++i) {
				if (i == 0) {
					strBouquet = String.valueOf(data.bouquetList.get(0));
				} else {
					strBouquet += ":" + String.valueOf(data.bouquetList.get(i));
				}
			}
			
			values.put("AllBouquetID", strBouquet);
			
			if (null != data.VideoEX) {
				values.put("VideoEncType", data.VideoEX.VideoEncType);
				values.put("VideoPid", data.VideoEX.VideoPid);
			}
		
			
			// Without audio tracks the four audio columns are left out of the insert entirely.
			if (data.AudioExtNum > 0 && null != data.AudioEX && !data.AudioEX.isEmpty()) {
				String strAudioEncType = String.valueOf(data.AudioEX.get(0).AudioEncType);
				String strAudioEncType2 = String.valueOf(data.AudioEX.get(0).EncType);
				String strAudiolan = String.valueOf(data.AudioEX.get(0).Audiolan);
				String strAudioPid = String.valueOf(data.AudioEX.get(0).Audiopid);
				
				for (int m = 1; m < data.AudioExtNum; ++m) {
					strAudioEncType2 = String.format("%s%s%s", strAudioEncType2, ":", data.AudioEX.get(m).EncType);
					strAudioEncType = String.format("%s%s%s", strAudioEncType, ":", data.AudioEX.get(m).AudioEncType);
					strAudiolan = String.format("%s%s%d", strAudiolan, ":", data.AudioEX.get(m).Audiolan);
					strAudioPid = String.format("%s%s%d", strAudioPid, ":", data.AudioEX.get(m).Audiopid);
				}
				values.put("AudioEncType", strAudioEncType);
				values.put("AudioEncType2", strAudioEncType2);
				values.put("Audiolan", strAudiolan);
				values.put("AudioPid", strAudioPid);
			}
			
			// No id is put in the values, so the new row's dbID is whatever the provider assigns;
			// callers need a fresh query to learn it.
			mContentResolver.insert(DVBConstant.ProgTable.CONTENT_URI, values);
		}
		
		return true;
	}

	/**
	 * Clears the program table; returns false when no row was deleted, which includes a table that
	 * was already empty.
	 */
	public boolean delAllProgData() {
		int rows = mContentResolver.delete(DVBConstant.ProgTable.CONTENT_URI, null, null);

		if (rows > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Reads all bouquets ordered by BouquetIndex descending, so the highest index comes first;
	 * only the id and Name are copied, and the index is not read back.
	 */
	public ArrayList<BouquetTab> queryAllBouquet () {
		ArrayList<BouquetTab> dataList = new ArrayList<BouquetTab>();
		String sortOrder = "BouquetIndex" + " Desc";
		Cursor cursor = mContentResolver.query(DVBConstant.BouquetTable.CONTENT_URI, null, null, null, sortOrder);

		if (null != cursor) {
			while (cursor.moveToNext()) {
				BouquetTab data = new BouquetTab();
				data.BouquetID = cursor.getInt(cursor.getColumnIndex("BouquetID"));
				data.BouquetName = cursor.getString(cursor.getColumnIndex("Name"));	
				
				dataList.add(data);
			}

			cursor.close();
		}
		
		return dataList;
	}
	
	/**
	 * Reads all channel-point rows in the provider's order. The OffsetSymbolRate column written by
	 * the cable branch of addChDotData is not read back.
	 */
	public ArrayList<FCChDotData > queryAllChDots() {
		ArrayList<FCChDotData> dataList = new ArrayList<FCChDotData>();
		Cursor cursor = mContentResolver.query(DVBConstant.ChDotTable.CONTENT_URI, null, null, null, null);

		if (null != cursor) {
			while (cursor.moveToNext()) {
				FCChDotData data = new FCChDotData();

				data.band = cursor.getInt(cursor.getColumnIndex("Band"));
				data.Frequency = cursor.getInt(cursor.getColumnIndex("Frequency"));
				data.IQflag = cursor.getInt(cursor.getColumnIndex("IQflag"));
				data.Modulation = cursor.getInt(cursor.getColumnIndex("Modulation"));
				data.OffsetFrequency = cursor.getInt(cursor.getColumnIndex("OffsetFrequency"));
				data.Reserved = cursor.getInt(cursor.getColumnIndex("Reserved"));
				data.SymbolRate = cursor.getInt(cursor.getColumnIndex("SymbolRate"));
				data.NetWorkID = cursor.getInt(cursor.getColumnIndex("NetworkID"));
				data.TsID = cursor.getInt(cursor.getColumnIndex("TsID"));
				
				dataList.add(data);
			}

			cursor.close();
		}
		
		return dataList;
	}
	
	/**
	 * Inserts FCChDotData objects one row each; a null or empty list returns true, and insert
	 * results are not checked.
	 */
	public boolean addChDotData2(ArrayList<FCChDotData> dataList) {
		if (null == dataList || dataList.size() == 0) {
			return true;
		}

		for (FCChDotData data : dataList) {
			ContentValues values = new ContentValues();

			values.put("Band", data.band);
			// Stored as int, the same type queryAllChDots reads back with getInt.
			values.put("Frequency", (int) data.Frequency);
			values.put("IQflag", data.IQflag);
			values.put("Modulation", data.Modulation);
			values.put("OffsetFrequency", (int) data.OffsetFrequency);
			values.put("Reserved", data.Reserved);
			values.put("SymbolRate", (int) data.SymbolRate);
			values.put("NetworkID", data.NetWorkID);
			values.put("TsID", data.TsID);
			// The log line includes Mode and OffsetSymbolRate, which this method does not store.
			Log.i (TAG, "### addChDotData2" + " Frequency:" + data.Frequency + " IQflag:" + data.IQflag + " Mode:" 
					+ data.Mode + " networkID:" + data.NetWorkID + " offsetFre:" + data.OffsetFrequency + " offsetSymbol:" 
					+ data.OffsetSymbolRate + " reserved:" + data.Reserved + " symbol:" + data.SymbolRate + " tsID:" + data.TsID);
			
			mContentResolver.insert(DVBConstant.ChDotTable.CONTENT_URI, values);
		}

		return true;
	}
	
	/**
	 * Inserts native channel-point nodes, casting each one to the terrestrial or cable type
	 * according to DVBConstant's current DVB type. For any other type nothing is inserted and true
	 * is still returned.
	 */
	public boolean addChDotData(ArrayList<DBNode> dataList) {
		if (null == dataList || dataList.size () == 0) {
			return true;
		}
		
		// Every node must be of the class that matches the current DVB type, or the cast throws
		// ClassCastException partway through the loop, leaving earlier rows inserted.
		if (DVBConstant.getInstance(mContext).getDVBType() == DVBTYPE.DVBT) {
			for (DBNode data : dataList) {
				TerChDotData tData = ((TerChDotData) data);
				ContentValues values = new ContentValues();
				// Terrestrial rows store Mode in the Modulation column and leave SymbolRate unset.
				values.put("Band", tData.Band);
				values.put("Frequency", (int) tData.Frequency);
				values.put("IQflag", tData.IQflag);
				values.put("Modulation", tData.Mode);
				values.put("OffsetFrequency", (int) tData.OffsetFrequency);
				values.put("Reserved", tData.Reserved);
				values.put("NetworkID", tData.NetWorkID);
				values.put("TsID", tData.TsID);
				Log.i (TAG, "### addChDotData Ter" + " Frequency:" + tData.Frequency + " IQflag:" + tData.IQflag + " Mode:" 
						+ tData.Mode + " networkID:" + tData.NetWorkID + " offsetFre:" + tData.OffsetFrequency + " reserved:" + tData.Reserved + " tsID:" + tData.TsID);
				
				mContentResolver.insert(DVBConstant.ChDotTable.CONTENT_URI, values);
			}
		} else if (DVBConstant.getInstance(mContext).getDVBType() == DVBTYPE.DVBC) {
			for (DBNode data : dataList) {
				CableChDotData tData = ((CableChDotData) data);
				ContentValues values = new ContentValues();
				// Cable rows always store band 0, and their offset goes into OffsetSymbolRate
				// instead of OffsetFrequency.
				values.put("Band", 0);
				values.put("Frequency", (int) tData.Frequency);
				values.put("IQflag", tData.IQflag);
				values.put("Modulation", tData.Modulation);
				values.put("OffsetSymbolRate", (int) tData.OffsetSymbolRate);
				values.put("Reserved", tData.Reserved);
				values.put("SymbolRate", (int) tData.SymbolRate);
				values.put("NetworkID", tData.NetworkID);
				values.put("TsID", tData.TsID);
				Log.i (TAG, "### addChDotData Ter" + " Frequency:" + tData.Frequency + " IQflag:" + tData.IQflag 
						+ " networkID:" + tData.NetworkID + " offsetFre:" + tData.OffsetFrequency + " reserved:" + tData.Reserved + " tsID:" + tData.TsID);
				
				mContentResolver.insert(DVBConstant.ChDotTable.CONTENT_URI, values);
			}
		}

		return true;
	}
	
	/**
	 * Inserts each bouquet together with its index, which queryAllBouquet uses for its descending
	 * order.
	 */
	public boolean addBouquetData (ArrayList<BouquetTab> dataList) {
		if (null == dataList || dataList.size () == 0) {
			return true;
		}
		
		for (BouquetTab data : dataList) {
			ContentValues values = new ContentValues();

			values.put("BouquetID", data.BouquetID);
			values.put("Name", data.BouquetName);
			values.put("BouquetIndex", data.index);
			
			mContentResolver.insert(DVBConstant.BouquetTable.CONTENT_URI, values);
		}
		
		return true;
	}
	
	/**
	 * Inserts booking rows one by one. The network column is spelled NetWorkID in every booking
	 * method, unlike NetworkID in the program table.
	 */
	public boolean addBookData(ArrayList<FCBookData> dataList) {
		if (null == dataList || dataList.size() == 0) {
			return true;
		}

		for (FCBookData data : dataList) {
			ContentValues values = new ContentValues();

			values.put("TsID", data.tsID);
			values.put("ServiceID", data.serviceID);
			values.put("NetWorkID", data.networkID);
			values.put("ProgName", data.progName);
			values.put("EpgName", data.epgName);
			values.put("Date", data.date);
			values.put("Frequency", data.frequency);

			mContentResolver.insert(DVBConstant.BookTable.CONTENT_URI, values);
		}

		return true;
	}
	
	/**
	 * Single-item form; a null booking is treated as success and inserts nothing.
	 */
	public boolean addBookData(FCBookData data) {
		if (null == data) {
			return true;
		}

		ContentValues values = new ContentValues();

		values.put("TsID", data.tsID);
		values.put("ServiceID", data.serviceID);
		values.put("NetWorkID", data.networkID);
		values.put("ProgName", data.progName);
		values.put("EpgName", data.epgName);
		values.put("Date", data.date);
		values.put("Frequency", data.frequency);

		mContentResolver.insert(DVBConstant.BookTable.CONTENT_URI, values);
		
		return true;
	}
	
	/**
	 * Rewrites the booking row addressed by dbID and returns true only if at least one row
	 * changed; null input returns true without touching the table.
	 */
	public boolean updateBookData(FCBookData data) {
		if (null == data) {
			return true;
		}

		Uri updateUri = ContentUris.withAppendedId(DVBConstant.BookTable.CONTENT_URI, data.dbID);
		ContentValues values = new ContentValues();

		values.put("TsID", data.tsID);
		values.put("ServiceID", data.serviceID);
		values.put("NetWorkID", data.networkID);
		values.put("ProgName", data.progName);
		values.put("EpgName", data.epgName);
		values.put("Date", data.date);
		values.put("Frequency", data.frequency);

		int ret = mContentResolver.update(updateUri, values, null, null);

		return ret > 0;
	}
	
	/**
	 * Reads all bookings ordered by Date ascending, so the earliest comes first; dbID is filled in
	 * so the results can be passed to updateBookData or delBookData(int).
	 */
	public ArrayList<FCBookData> queryBookData () {
		ArrayList<FCBookData> dataList = new ArrayList<FCBookData>();
		String sortOrder = "Date"  + " Asc";
		Cursor cursor = mContentResolver.query(DVBConstant.BookTable.CONTENT_URI, null, null, null, sortOrder);

		if (null != cursor) {
			while (cursor.moveToNext()) {
				FCBookData data = new FCBookData();

				data.dbID = cursor.getInt(cursor.getColumnIndex(DVBConstant.BookTable.ID));
				data.date = cursor.getLong(cursor.getColumnIndex("Date"));
				data.tsID = cursor.getInt(cursor.getColumnIndex("TsID"));
				data.networkID = cursor.getInt(cursor.getColumnIndex("NetWorkID"));
				data.serviceID = cursor.getInt(cursor.getColumnIndex("ServiceID"));
				data.progName = cursor.getString(cursor.getColumnIndex("ProgName"));
				data.epgName = cursor.getString(cursor.getColumnIndex("EpgName"));
				data.frequency = cursor.getLong(cursor.getColumnIndex("Frequency"));
				
				dataList.add(data);
			}
			cursor.close();
		}
		
		return dataList;
	}
	
	/**
	 * Deletes each program in turn and stops at the first one that matches no row; deletes already
	 * done stay done. Null or empty input returns false.
	 */
	public boolean delProgData(ArrayList<FCProgData> dataList) {
		if (null == dataList  || dataList.isEmpty()) {
			return false;
		}

		for (FCProgData data : dataList) {			
			if (false == delProgData(data)) {
				return false;
			}			
		}

		return true;
	}
	
	public boolean delProgData (FCProgData data) {
		if (null == data) {
			return false;
		}
		
		// Matches on ServiceID, NetworkID, TsID and Frequency together, so the same service on
		// other frequencies is kept. Example: ServiceID=100 AND NetworkID=1 AND TsID=5 AND
		// Frequency=500.
		String section = "ServiceID" + "=" + data.ServiceID + " AND " +
				  "NetworkID" + "=" + data.NetworkID + " AND " +
				  "TsID" + "=" + data.TsID + " AND " +
				  "Frequency" + "=" + data.frequency;
		int ret = mContentResolver.delete(DVBConstant.ProgTable.CONTENT_URI, section, null);
		
		if (ret <= 0) {
			return false;
		}

		return true;
	}

	/**
	 * Deletes every program on one frequency; returns false when none matched.
	 */
	public boolean delProgData(long freq) {
		String section = "Frequency" + "=" + freq;
		int ret = mContentResolver.delete(DVBConstant.ProgTable.CONTENT_URI, section, null);

		if (ret <= 0) {
			return false;
		}

		return true;
	}

	/**
	 * Removes only channel points at that frequency; programs on it are deleted separately through
	 * delProgData(long).
	 */
	public boolean delChDotData(long freq) {
		String section = "Frequency" + "=" + freq;
		int ret = mContentResolver.delete(DVBConstant.ChDotTable.CONTENT_URI, section, null);

		if (ret <= 0) {
			return false;
		}

		return true;
	}
	
	public boolean delBookData(int dbID) {
		// The row id is built into the URI, so no selection is needed.
		Uri delUri = ContentUris.withAppendedId(DVBConstant.BookTable.CONTENT_URI, dbID);
		
		int rows = mContentResolver.delete(delUri, null, null);

		if (rows > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean delBookData(FCBookData data)
	{
		if (null == data) {
			return false;
		}
		
		// Matches on the booking's date, ids and frequency rather than dbID, so it works for
		// objects that never came from queryBookData.
		String section = "Date" + "=" + data.date + " AND " +
						 "TsID" + "=" + data.tsID + " AND " +
						 "NetWorkID" + "=" + data.networkID +  " AND " +
						 "ServiceID" + "=" + data.serviceID +  " AND " +
						 "Frequency" + "=" + data.frequency;
		
		int ret = mContentResolver.delete(DVBConstant.BookTable.CONTENT_URI, section, null);
		
		if (ret <= 0) {
			return false;
		}

		return true;
	}

	public boolean delAllChDotData() {
		return delAllData(DVBConstant.ChDotTable.CONTENT_URI);
	}

	public boolean delAllBouquetData() {
		return delAllData(DVBConstant.BouquetTable.CONTENT_URI);
	}
	
	/**
	 * Shared by the delete-all wrappers; false means no row was removed, including when the table
	 * was already empty.
	 */
	private boolean delAllData(Uri uri) {
		int rows = mContentResolver.delete(uri, null, null);

		if (rows > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean delAllBookData() {
		return delAllData(DVBConstant.BookTable.CONTENT_URI);
	}
	
	/**
	 * Upserts a key-value pair: it looks the key up, updates the first matching row by id, or
	 * inserts a new row when none exists. A null or empty key returns false.
	 */
	public boolean setKeyValue (String key, String value) {
		if (null == key || key.isEmpty()) {
			return false;
		}
		
		// The key is passed as a bound selection argument, so its characters are matched literally
		// and never parsed as SQL.
		String section =  "Key" + "= ?";
		
		int ret= 0;
		
		Cursor cursor = mContentResolver.query(DVBConstant.ConstTable.CONTENT_URI, null, section, new String[] { key }, null);
		
		// When several rows share a key, only the first one the cursor returns is updated.
		if (null !=cursor && cursor.getCount() >= 1) {
			
	        cursor.moveToFirst();
	        int id = cursor.getInt(cursor.getColumnIndex(DVBConstant.ConstTable.ID));
	        // Closing before the update leaves no cursor open while the provider writes.
	        cursor.close();

	        Uri updateUri = ContentUris.withAppendedId(
				DVBConstant.ConstTable.CONTENT_URI, id);

	        ContentValues values = new ContentValues();
			values.put("Key", key);
			values.put("Value", value);

			ret = mContentResolver.update(updateUri, values, null, null );
			
		} else {
			if (null != cursor) {
				cursor.close();
			}
			ContentValues values = new ContentValues();
			values.put("Key", key);
			values.put("Value", value);
			
			Uri uri = mContentResolver.insert(DVBConstant.ConstTable.CONTENT_URI, values);
			
			// An insert counts as success when the provider returns a row URI.
			if (null != uri){
				ret = 1;
			} else {
				ret = 0;
			}
		}
		
		// ret holds the update count or 1/0 from the insert, so false means nothing was written.
		if(ret <= 0){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns the key's Value, or null for a null or empty key, a missing key or no cursor; if
	 * several rows match, the last one read wins.
	 */
	public String getKeyValue (String key) {
		if (null == key || key.isEmpty()) {
			return null;
		}
		
		String value = null;
		
		String section =  "Key" + "= ?";
		
		Cursor cursor = mContentResolver.query(DVBConstant.ConstTable.CONTENT_URI, null, section, new String[] { key }, null);

		if (null != cursor) {
			while (cursor.moveToNext()) {
				
				value = cursor.getString(cursor.getColumnIndex("Value"));
				
			}
			cursor.close();
		}
		
		return value;
	}
}
