/*
 * Holds the ordered, numbered statements that define the chat schema. DbTablesCreate runs them in
 * key order and stores the last key as the schema version. Keys count up from 0 in the order of
 * the puts, so a new statement appended at the end gets the next number and runs on existing
 * databases.
 */
package com.torvero.ichat.db;

import java.util.LinkedHashMap;

/**
 * 
 * @description:该类存放数据库表结构
 */
public class Yst_InitAllTables {

	/**
	 * Shared across calls. Each getTables call puts keys 0 to 13 again, which replaces the values
	 * without growing the map or changing its order.
	 */
	private static final LinkedHashMap<Integer, String> tables = new LinkedHashMap<Integer, String>();
	
	public static LinkedHashMap<Integer, String> getTables(){
		int i = 0;
		//sys info
		tables.put(i++, "Create Table yst_sysVersion(_id INTEGER not null primary key , name NVarchar(200) , versionNo Int , modifyDate DateTime )");
		tables.put(i++, "Create unique index uk_yst_sysVersion on yst_sysVersion(name)");

		// Seeds the one version row, which both DbTablesCreate methods later overwrite with the
		// last key.
		tables.put(i++, "Insert Into yst_sysVersion(name,versionNo) Values('2014-09-01','0')"); //last No is 0;
		//system param
		tables.put(i++, "Create Table yst_sysParam(key NVarchar(200) not null primary key , value NVarchar(200) , modifyDate DateTime )");
		//some tables
		
		//图片上传
		tables.put(i++, "Create Table yst_ImagesSendList(_id INTEGER not null primary key , fileName varchar(200) , sendOk int , sendTimes int , modifyDate DateTime )");
		tables.put(i++, "Create unique index uk_yst_ImagesSendList on yst_ImagesSendList(fileName)");

		tables.put(i++, "Create Table yst_ChatMsgList(_id INTEGER not null primary key , myUID Varchar(200), msgId Varchar(200), type int , sendUser Varchar(200) , recUser  Varchar(200) , message varchar(200) , imgSoundType int, sendOK int, hasRec int, hasRead int, diffTime int, soundTime int, sumTime int default 0,is_del int default 0, modifyDate DateTime )");
		tables.put(i++, "Create unique index ind_yst_ChatMsgList_msgid on yst_ChatMsgList(myUID,msgId)");
		tables.put(i++, "Create index ind_yst_ChatMsgList on yst_ChatMsgList(myUID,type,sendUser,recUser)");

		// chatlist
		tables.put(i++, "Create Table yst_ChatUserList(_id INTEGER not null primary key , myUID Varchar(200), sendUID Varchar(200), sendUName Varchar(200), sendUImg Varchar(200), sendMsg Varchar(200), sendDate Datetime, msgCnt int default 0,  is_del int default 0, modifyDate DateTime )");

		// add column list_id
		tables.put(i++, "alter table yst_ChatUserList add column list_id int ");

		// Key 11 runs only when the stored version is below 11. Existing rows are therefore
		// cleared once on that upgrade, while on a new database the table is still empty here.
		tables.put(i++, "delete from yst_ChatUserList ");
		tables.put(i++, "alter table yst_ChatUserList add column listType int ");
		
		tables.put(i++, "Create Table yst_ChatGroupMsgList(_id INTEGER not null primary key , myUID Varchar(200), msgId Varchar(200), type int , sendUser Varchar(200) , groupId  Varchar(200) , sendUName  Varchar(200) , sendUImg  Varchar(200) , message varchar(200) , imgSoundType int, sendOK int, hasRec int, hasRead int, diffTime int, soundTime int, sumTime int default 0, is_del int default 0, modifyDate DateTime )");
		return tables;
	}
	

}
