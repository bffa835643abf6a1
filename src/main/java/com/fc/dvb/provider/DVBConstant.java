/*
 * Holds, as a process-wide singleton, the DVB settings read once from ConfigMgr (broadcast type,
 * NIT version, region code), and defines the contract of the content provider under AUTHORITY. The
 * first getInstance call builds the instance, and later calls return it without re-reading the
 * configuration. Each nested table class pairs a content URI and list/item MIME types with its
 * table name and column-name strings. Callers use these strings when building queries and
 * ContentValues.
 */
package com.fc.dvb.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.syvorix.common.util.ConfigMgr;
import com.syvorix.common.util.DVBTYPE;

public class DVBConstant {

	private final static String TAG = DVBConstant.class.getSimpleName();
	private DVBTYPE mDvbType;
	private int mNitVer;
	private int mRegionCode;
	private static Context mContext;
	private static DVBConstant inst;

	/**
	 * Only the context passed on the first call is used; contexts passed later are ignored because
	 * inst is already set.
	 */
	public static DVBConstant getInstance(Context context) {

		if (inst == null) {
			inst = new DVBConstant(context);
		}
		return inst;

	}

	private DVBConstant(Context context) {
		String temp = ConfigMgr.getInstance(context).getDvbType();
		// Only "-T" and "-C" are recognised, in any letter case. Any other value leaves mDvbType
		// null, so getDVBType can return null.
		if (temp.equalsIgnoreCase("-T")) {
			mDvbType = DVBTYPE.DVBT;
		} else if (temp.equalsIgnoreCase("-C")) {

			mDvbType = DVBTYPE.DVBC;
		}
		mNitVer = ConfigMgr.getInstance(context).getNitVersion();
		String sTmp = ConfigMgr.getInstance(context).getAreaCode();

		try {

			// Integer.valueOf parses a decimal string, e.g. "440" gives 440. A non-numeric area
			// code throws NumberFormatException, which is only printed, so mRegionCode keeps its
			// default of 0.
			mRegionCode = Integer.valueOf(sTmp);
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}
	}

	public DVBTYPE getDVBType() {
		return mDvbType;
	}

	public int getNitVer() {
		return mNitVer;
	}

	public int getRegionCode() {
		return mRegionCode;
	}

	public static final String AUTHORITY = "com.fc.dvb.provider.dvbdb";

	/**
	 * Contract for the program table, whose columns cover tuning (Frequency, FrontendID, TsID,
	 * NetworkID), stream PIDs (PCR, PMT, video, audio), encoding types and names. The private
	 * constructor keeps the class a constants holder.
	 */
	public static final class ProgTable implements BaseColumns {

		private ProgTable() {

		}

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/prog");

		public static final String TABLE_NAME = "prog";

		/**
		 * Resolves to "vnd.android.cursor.dir/vnd.dvbdb.prog", the type for a multi-row result.
		 * CONTENT_ITEM_TYPE gives "vnd.android.cursor.item/vnd.dvbdb.prog" for one row, and the
		 * other tables follow the same pattern with their own suffix.
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.dvbdb.prog";

		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.dvbdb.prog";

		/**
		 * The key column is named "ID", a different name from the "_id" that BaseColumns supplies
		 * as _ID.
		 */
		public static String ID = "ID";

		public static final String FREQUENCY = "Frequency";

		public static final String AUDIOCHANNEL = "AudioChannel";

		public static final String AUDIOEX = "AudioEX";

		public static final String AUDIOEXTNUM = "AudioExtNum";

		public static final String AUDIOVOL = "AudioVol";

		public static final String ISMUTE = "IsMute";

		public static final String ALLBOUQUETID = "AllBouquetID";

		public static final String AUDIOTRACK = "AudioTrack";

		public static final String FRONTENDID = "FrontendID";

		public static final String FRONTENDTYPE = "Frontendtype";

		public static final String NETWORKID = "NetworkID";

		public static final String PCRPID = "PcrPid";

		public static final String PMTPID = "PmtPid";

		public static final String PROGPROPERTY = "ProgProperty";

		// 节目名称
		public static final String PROGRAMNAME = "ProgramName";

		public static final String RESERVED = "Reserved";

		public static final String SERVICEID = "ServiceID";

		public static final String SERVICETYPE = "ServiceType";

		public static final String SUBTITLEEX = "SubTitleEX";

		public static final String SUBTITLEEXTNUM = "SubtitleExtNum";

		public static final String TELETEXTEX = "TeleTextEX";

		public static final String TELETEXEXTNUM = "TeletextExtNum";

		public static final String TSID = "TsID";

		public static final String VIDEOEX = "VideoEX";

		public static final String LOGICNUM = "logicNum";

		public static final String PROVIDERNAME = "ProviderName";

		public static final String VIDEOPID = "VideoPid";

		public static final String VIDEOENCTYPE = "VideoEncType";

		public static final String AUDIOLAN = "Audiolan";

		public static final String AUDIOENCTYPE = "AudioEncType";

		public static final String AUDIOPID = "AudioPid";

		public static final String AUDIOENCTYPE2 = "AudioEncType2";

		public static final String SERVICEINDEX = "ServiceIndex";
		// 版本号
		public static final String TABLEVERSION = "TableVersion";

	}

	/**
	 * Contract for bouquets: each row links a BouquetID to a Name and a value stored in the
	 * BouquetIndex column.
	 */
	public static final class BouquetTable implements BaseColumns {
		private BouquetTable() {

		}

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/bouquet");

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.dvbdb.bouquet";

		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.dvbdb.bouquet";

		public static String ID = "ID";

		public static final String TABLE_NAME = "bouquet";

		public static final String BOUQUETID = "BouquetID";

		public static final String NAME = "Name";

		public static final String INDEX = "BouquetIndex";

	}

	/**
	 * Contract for booked entries: each row holds a Date, the program and EPG names, and the
	 * service's ServiceID, TsID, network ID and Frequency. The network column here is the string
	 * "NetWorkID", not the "NetworkID" used by ProgTable and ChDotTable.
	 */
	public static final class BookTable implements BaseColumns {
		private BookTable() {

		}

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/book");

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.dvbdb.book";

		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.dvbdb.book";
		
		
		public static String ID = "ID";

		public static final String TABLE_NAME = "book";
		
		public static final String BOOKDATE = "Date";
		
		public static final String PROGNAME = "ProgName";
		
		public static final String EPGNAME = "EpgName";
		
		public static final String SERVICEID = "ServiceID";
		
		public static final String TSID = "TsID";
		
		public static final String NETWORKID = "NetWorkID";
		
		public static final String FREQUENCY = "Frequency";

	}

	/**
	 * Contract for tuning parameters: per frequency it stores band, modulation, symbol rate, I/Q
	 * flag and the two offset settings, plus NetworkID and TsID.
	 */
	public static final class ChDotTable implements BaseColumns {

		private ChDotTable() {

		}

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/chdot");

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.dvbdb.chdot";

		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.dvbdb.chdot";

		public static final String TABLE_NAME = "chdot";

		public static String ID = "ID";

		public static final String BAND = "Band";

		public static final String FREQUENCY = "Frequency";

		// I/Q转换标志
		public static final String IQFLAG = "IQflag";

		// 调制
		public static final String MODULATION = "Modulation";

		// 频率偏差
		public static final String OFFSETFREQUENCY = "OffsetFrequency";

		// 改符号率开关
		public static final String OFFSETSYMBOLRATE = "OffsetSymbolRate";

		public static final String RESERVED = "Reserved";

		// 符号率
		public static final String SYMBOLRATE = "SymbolRate";

		public static final String NETWORKID = "NetworkID";

		public static final String TSID = "TsID";

	}

	// 常量表
	public static final class ConstTable implements BaseColumns {
		private ConstTable() {

		}

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/const");

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.dvbdb.const";

		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.dvbdb.const";

		/**
		 * Generic key/value table: each row holds one named setting, with its name in Key and its
		 * content in Value.
		 */
		public static final String TABLE_NAME = "const";

		public static String ID = "ID";

		// 字段
		public static final String KEY = "Key";
		// 数值
		public static final String VALUE = "Value";

	}

}
