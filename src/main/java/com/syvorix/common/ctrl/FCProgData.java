/*
 * Holds one program's service data, from its IDs, PIDs and names to its audio, subtitle and
 * teletext track lists, and converts it both ways with the platform ProgData type through
 * fromProgData and toProgData. User state such as lock, like, hide, booking, manual lock, deletion
 * and skip is kept as single bits in ProgProperty. The is methods read those bits and the set
 * methods change one bit without touching the others. getUUID builds a key from network, stream,
 * frequency and service IDs, and frequency, bouquetList, epgList and the mute flag live only on
 * this class and are not carried into ProgData.
 */
package com.syvorix.common.ctrl;

import android.hidvb.Audio;
import android.hidvb.EPGData;
import android.hidvb.ProgData;
import android.hidvb.SubtitleData;
import android.hidvb.TeletextData;
import android.hidvb.Video;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FCProgData {

	private static final String TAG = "FCProgData";
	
	/**
	 * Each mask is one bit, four bits apart: 1, 16, 256, 4096, 65536, 1048576 and 16777216 are
	 * bits 0, 4, 8, 12, 16, 20 and 24, so the flags never overlap and any mix of them fits in
	 * ProgProperty.
	 */
	final private static int LOCK_MASK_FLAG = 1; 
	final private static int LIKE_MASK_FLAG = 16; 
	final private static int HIDE_MASK_FLAG = 256; 
	final private static int BOOK_MASK_FLAG = 4096; 
	final private static int MANLOCK_MASK_FLAG = 65536; 
	final private static int DELETED_MASK_FLAG = 1048576; 
	final private static int SKIP_MASK_FLAG = 16777216; 
	
	public int dbID;
	
	public int ServiceType;
	/**
	 * Copied whole to and from ProgData, so bits with no mask here pass through unchanged.
	 */
	public long ProgProperty;
	
	public Video VideoEX = new Video();
	
    public int Reserved;
    
    public List<TeletextData> TeleTextEX;
    public List<SubtitleData> SubTitleEX;
    /**
     * toProgData reads its first AudioExtNum entries, so the list must hold at least that many.
     */
    public List<Audio> AudioEX = new ArrayList<Audio>();

    public int TeletextExtNum;
    public int SubtitleExtNum;
    
    public String ProgramName;
    public int NetworkID;
    public int Frontendtype;
    public int FrontendID;
    public String ProviderName;
    public int TsID;			//Transport Stream ID
    public int ServiceID;
    public int PmtPid;			//PMT Pid
    public int LogicNum;
    public int PcrPid;
    public int tableVersion;
    
    public int AudioChannel;
    public int AudioVol;
    
    public int AudioExtNum;
    public int audioTrack;
  
    /**
     * Starts with empty subtitle, teletext and bouquet lists, unmuted, and with frequency 0, so
     * getUUID returns null until a frequency is assigned; epgList and both EPG fields stay null.
     */
    public FCProgData(){
    	SubTitleEX = new ArrayList<SubtitleData>();
    	TeleTextEX = new ArrayList<TeletextData>();
    	bouquetList = new ArrayList<Long>();
    	bIsMute = false;
    	frequency = 0;
    	audioTrack = -1;
    }
    /**
     * The enum values 0 to 3 are separate from the ServiceType codes; getProgType maps ServiceType
     * 1, 2 and 3 onto them.
     */
    public enum PROGTYPE{
    	E_TV(0),
    	E_BORADCAST(1),
    	E_DATA(2),
    	E_UNKNOW(3);
    	
    	private int value;
    	
    	private PROGTYPE(int val){
    		this.value = val;
    	}
    	public int value(){
    		return this.value;
    	}
    }
    
    public EPGData pEpgData;
    public EPGData fEpgData;
    
    /**
     * Joins the four IDs with '|': NetworkID 1, TsID 2, frequency 474000 and ServiceID 100 give
     * "1|2|474000|100". While frequency is still 0 it returns null, so callers must handle null.
     */
    public String getUUID(){
    	if(frequency == 0){
    		return null;
    	}
    	return String.valueOf(NetworkID) +"|" + TsID + "|"+ frequency + "|" +ServiceID;
    }
    
    /**
     * Appends the source's tracks to the existing lists rather than replacing them, so a second
     * call on the same object leaves duplicate entries. Each loop reads as many entries as the
     * source's count field says, so a source list shorter than its count throws
     * IndexOutOfBoundsException. The list entries are the same objects as the source's; video
     * fields are copied into this object's own VideoEX.
     */
    public void fromProgData(ProgData data){
    	AudioChannel		 =	data.AudioChannel;
    	AudioExtNum			 =	data.AudioExtNum;
    	for(int i=0; i<data.AudioExtNum; ++i){
    		AudioEX.add(data.AudioEX.get(i));
    	}
    	AudioVol			 =	data.AudioVol;
    	FrontendID			 =	data.FrontendID;
    	Frontendtype		 = 	data.Frontendtype;
    	LogicNum			 =	data.LogicNum;
    	NetworkID			 =	data.NetworkID;
    	PcrPid			 	 =	data.PcrPid;
    	PmtPid			 	 =	data.PmtPid;
    	ProgProperty		 =	data.ProgProperty;
    	ProgramName			 =	data.ProgramName;
    	Reserved			 =	data.Reserved;
    	ServiceID			 =	data.ServiceID;
    	ServiceType			 =	data.ServiceType;
    	tableVersion       	 = 	data.tableVersion;
    	SubtitleExtNum		 =	data.SubtitleExtNum;
    	for(int i=0; i<data.SubtitleExtNum; ++i){
    		SubTitleEX.add(data.SubTitleEX.get(i));
    	}
    	TeletextExtNum		 =	data.TeletextExtNum;
    	for(int i = 0; i<data.TeletextExtNum; ++i){
    		TeleTextEX.add(data.TeleTextEX.get(i));
    	}
    	TsID				 =	data.TsID;
    	VideoEX.VideoEncType = 	data.VideoEX.VideoEncType;
    	VideoEX.VideoPid	 =	data.VideoEX.VideoPid;
    	VideoEX.VideoType	 =	data.VideoEX.VideoType;
    	ProviderName		 =	data.providerName;
    	tableVersion         =  data.tableVersion;
    	audioTrack           = 	data.AudioTrack;
    	Log.i(TAG, "apple, fromProgData tableVersion:" + tableVersion + " audioTrack:" + audioTrack);
    }
    
    public boolean isLocked(){
    	// Because every mask is a single bit, comparing with the mask is the same as testing that
    	// the bit is non-zero; the other is methods work the same way.
    	long and = ProgProperty & LOCK_MASK_FLAG;
    	return and == LOCK_MASK_FLAG;
    }
    
    public boolean isManLocked(){
    	long and = ProgProperty & MANLOCK_MASK_FLAG;
    	return and == MANLOCK_MASK_FLAG;
    }
    public boolean isSkiped(){
    	long and = ProgProperty & SKIP_MASK_FLAG;
    	return and == SKIP_MASK_FLAG;
    }
    public boolean isLiked(){
    	long and = ProgProperty & LIKE_MASK_FLAG;
    	return and == LIKE_MASK_FLAG;
    }
    
    public boolean isHided(){
    	long and = ProgProperty & HIDE_MASK_FLAG;
    	return and == HIDE_MASK_FLAG;
    }
    public boolean isDeleted(){
    	long and = ProgProperty & DELETED_MASK_FLAG;
    	return and == DELETED_MASK_FLAG;
    }
    
    /**
     * ServiceType 1, 2 and 3 give E_TV, E_BORADCAST and E_DATA; 0, negative or any other value
     * gives E_UNKNOW.
     */
    public PROGTYPE getProgType(){
    	if(ServiceType == 1){
    		return PROGTYPE.E_TV;
    	}
    	else if((ServiceType == 2)){
    		return PROGTYPE.E_BORADCAST;
    	}
    	else if(ServiceType == 3){
    		return PROGTYPE.E_DATA;
    	}
    	else{
    		return PROGTYPE.E_UNKNOW;
    	}
    }
    
    public boolean isBooked(){
    	long and = ProgProperty & BOOK_MASK_FLAG;
    	return and == BOOK_MASK_FLAG;
    }
    
    /**
     * Setting ORs the bit in. Clearing ANDs with the int complement, which widens to a long with
     * all upper bits set (~16 is -17, 0xFFFFFFFFFFFFFFEF), so bits above 31 of ProgProperty
     * survive. The other set methods follow the same pattern.
     */
    public void setLiked(boolean flag){
    	if(true == flag){
    		ProgProperty |= LIKE_MASK_FLAG;
    	}
    	else{
    		ProgProperty &= ~LIKE_MASK_FLAG;
    	}
    }
    
    public void setSkiped(boolean flag){
    	if(true == flag){
    		ProgProperty |= SKIP_MASK_FLAG;
    	}
    	else{
    		ProgProperty &= ~SKIP_MASK_FLAG;
    	}
    }
    
    public void setManLocked(boolean flag){
    	if(true == flag){
    		ProgProperty |= MANLOCK_MASK_FLAG;
    	}
    	else{
    		ProgProperty &= ~MANLOCK_MASK_FLAG;
    	}
    }
    
    public void setHided(boolean flag){
    	if(true == flag){
    		ProgProperty |= HIDE_MASK_FLAG;
    	}
    	else{
    		ProgProperty &= ~HIDE_MASK_FLAG;
    	}
    }
    
    public void setDeleted(boolean flag){
    	if(true == flag){
    		ProgProperty |= DELETED_MASK_FLAG;
    	}
    	else{
    		ProgProperty &= ~DELETED_MASK_FLAG;
    	}
    }
    
    public void setBooked(boolean flag){
    	if(true == flag){
    		ProgProperty |= BOOK_MASK_FLAG;
    	}
    	else{
    		ProgProperty &= ~BOOK_MASK_FLAG;
    	}
    }
    
	public ArrayList<EPGData> epgList;

	public List<Long> bouquetList;

    /**
     * Only this class holds it: neither conversion method copies it, and getUUID needs it to be
     * non-zero.
     */
    public long frequency;
    public boolean bIsMute;
    public int serviceIndex;
    
    /**
     * Builds a new ProgData and appends the first AudioExtNum, SubtitleExtNum and TeletextExtNum
     * entries of this object's lists to the new object's lists, so no count may exceed its list's
     * size. dbID, frequency, bouquetList, epgList, the EPG fields, mute and serviceIndex are not
     * copied.
     */
    public ProgData toProgData(){
    	ProgData data 		  =  new ProgData();
    	data.AudioChannel	  =  AudioChannel;
    	data.AudioExtNum	  =  AudioExtNum;
    	for(int i=0; i<AudioExtNum; ++i){
    		data.AudioEX.add(AudioEX.get(i));
    	}
    	data.AudioVol 	   	  =	 AudioVol;
    	data.FrontendID   	  =	 FrontendID;
    	data.Frontendtype  	  =  Frontendtype;
    	data.LogicNum      	  =	 LogicNum;
    	data.NetworkID 		  =  NetworkID;
    	data.PcrPid			  =  PcrPid;
    	data.PmtPid			  =  PmtPid;
    	data.ProgProperty  	  =	 ProgProperty;
    	data.ProgramName 	  =	 ProgramName;
    	data.Reserved	   	  =	 Reserved;
    	data.ServiceID		  =	 ServiceID;
    	data.ServiceType 	  =	 ServiceType;
    	data.tableVersion 	  = 	tableVersion;
    	data.SubtitleExtNum   = SubtitleExtNum;
    	for(int i=0; i<SubtitleExtNum; ++i){
    		data.SubTitleEX.add(SubTitleEX.get(i));
    	}
    	data.TeletextExtNum = TeletextExtNum;
    	for(int i = 0; i<TeletextExtNum; ++i){
    		data.TeleTextEX.add(TeleTextEX.get(i));
    	}
    	data.TsID = TsID;
    	data.VideoEX.VideoEncType = VideoEX.VideoEncType;
    	data.VideoEX.VideoPid = VideoEX.VideoPid;
    	data.VideoEX.VideoType = VideoEX.VideoType;
    	data.providerName = ProviderName;
    	data.AudioTrack = audioTrack;
    	Log.i(TAG, "apple, toProgData tableVersion:" + data.tableVersion + " audioTrack:" + data.AudioTrack);
    	return data;
    }
}
