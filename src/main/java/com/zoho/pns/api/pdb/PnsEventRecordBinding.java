/*
 * Converts PnsEventRecord to and from WDB storage as event text, status and creation time. The
 * event is turned into a string with HttpDataWraper and parsed back on read.
 */
package com.zoho.pns.api.pdb;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.wdb.engine.WDBDataInputStream;
import com.adventnet.wms.servercommon.wdb.engine.WDBDataOutputStream;
import com.adventnet.wms.servercommon.wdb.engine.WDBRecordBinding;

import java.io.IOException;

public class PnsEventRecordBinding extends WDBRecordBinding{


	@Override
	public void objectToDBEntry(Object obj, WDBDataOutputStream o) throws IOException 
	{		
		// Fields are written in the same order dbEntryToObject reads them; changing one side alone
		// breaks reading of stored records.
		PnsEventRecord record = (PnsEventRecord)obj;		
		o.writeLongUTF(HttpDataWraper.getString(record.getEvent()));
		o.writeUTF(record.getStatus());
		o.writeLong(record.getCreationTime());
	}

	@Override
	public Object dbEntryToObject(WDBDataInputStream i) throws IOException 
	{
		PnsEventRecord record = new PnsEventRecord();
		record.setEvent(HttpDataWraper.getEvent(i.readLongUTF()));
		record.setStatus(i.readUTF());
		record.setCreationTime(i.readLong());
		return record;
		
	}

}
