/*
 * Gives one shared, lazily created instance for looking up Attachments rows by a single column
 * through the inherited property queries.
 */
package com.ralmevex.android.domain.repository;

import com.ralmevex.android.domain.model.Attachments;

import java.util.List;

public class AttachmentsRepository extends BaseRepository<Attachments> {

	private static AttachmentsRepository attRep;

	private AttachmentsRepository() {
		super(Attachments.class);
	}

	public static AttachmentsRepository getInstance() {
		if (attRep == null) {
			attRep = new AttachmentsRepository();
		}
		return attRep;
	}

	/**
	 * A null or empty result from the property query gives null. Otherwise the first attachment
	 * for that entity is returned.
	 */
	public Attachments getAttachmentsByEntityId(int entityId) {
		
		List<Attachments> attList = getEntityByProperty("entityId", entityId);
		
		if(attList !=null && attList.size()>0){
		return  attList.get(0);
		}else return null;
	
	}
	/**
	 * Passes the lookup on the attachmentName column straight through to the inherited
	 * single-entity query.
	 */
	public Attachments getAttachmentByName(int attchName) {
		
		Attachments attList = getSingleEntityByProperty("attachmentName", attchName);
		
		return  attList;
	
	}
}
