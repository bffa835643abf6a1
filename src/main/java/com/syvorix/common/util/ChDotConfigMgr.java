/*
 * Builds a ChDotConfig from a fixed XML file. It reads symbolRate and bandwidth from the root
 * element's attributes, then turns each chdot element's begin and end children into a run of
 * points through makeChDotList. Any error stops parsing and returns whatever was filled in so far.
 */
package com.syvorix.common.util;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChDotConfigMgr {
	private static final String TAG = "ChDotConfigMgr";
	private static final String mFilePath = "/fc/config/dvb_chdot.xml";
	private static final String BANDWIDTH = "bandwidth";
	private static final String SYMBOLRATE = "symbolRate";
	private static final String CHDOTLIST  = "chdotlist";
	private static final String CHDOT      = "chdot";
	private static final String BEGIN      = "begin";
	private static final String END      = "end";

	/**
	 * Bandwidth must be set before the chdot loop, because makeChDotList reads it as its step.
	 */
	public ChDotConfig loadChDotXml()
	{
		ChDotConfig info = new  ChDotConfig();
		InputStream inStream = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try
		{
			inStream = new FileInputStream(mFilePath);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(inStream);
			Element root = dom.getDocumentElement();
			String atr = root.getAttribute(SYMBOLRATE).trim();
			// getAttribute gives an empty string for a missing attribute, which keeps the
			// constructor default.
			if(!atr.isEmpty()){
				info.symbolRate = Long.parseLong(atr);
			}

			atr = root.getAttribute(BANDWIDTH).trim();
			if(!atr.isEmpty())
				info.bandWidth = Integer.parseInt(atr);

			// getElementsByTagName matches chdot at any depth, not only direct children of the
			// root.
			NodeList childList = root.getElementsByTagName(CHDOT);
			for( int i=0; i < childList.getLength() ; i++) {
				Node nodeTmp = childList.item(i);
				if (nodeTmp.getNodeType() != Node.ELEMENT_NODE || !nodeTmp.getNodeName().equals(CHDOT)) {
					continue;
				}

				// A chdot missing begin or end uses 0 for it, so an empty chdot adds a single 0.
				// If a tag repeats, the last one wins.
				long begin=0,end=0;
				NodeList nss = nodeTmp.getChildNodes();
				for(int k=0;k<nss.getLength();k++){
					Node record = nss.item(k);
					if(record.getNodeName().equals(BEGIN)){
						begin = Long.parseLong(record.getTextContent().trim());
					}else if(record.getNodeName().equals(END)){
						end = Long.parseLong(record.getTextContent().trim());
					}
				}
				info.makeChDotList(begin,end);
			}
		}catch(Exception e){

			// A missing file, bad XML or a non-numeric value lands here, and the points added
			// before the failure are kept.
			return info;
		}finally{
			try{
				if(inStream != null){
					inStream.close();
				}
			}catch(Exception e){
			}
		}

		return info;
	}
}
