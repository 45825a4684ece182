/*
 * Models a complaint workflow that ORMLite stores as a row in the local database, and that also
 * carries data attached in memory after loading. Fields marked with DatabaseField become columns.
 * The status collection and the label, action and status maps have no annotation, so they are
 * never written to the table and must be filled through their setters each time an instance is
 * built or queried. An instance built from a user copies that user's external id and password, and
 * toKeyValuePair later sends these along with this row's id as request parameters.
 * getComplaintStatusFromAction searches the attached statuses by action name.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable
public class ComplaintWorkflow extends BaseModel {

	@DatabaseField
	private String name;
	@DatabaseField
	private String description;
	@DatabaseField
	private boolean active;
	@DatabaseField
	private boolean orgDefault;
	@DatabaseField
	private boolean locationMandatory;
	@DatabaseField
	private int entityLabelVersion;
	@DatabaseField
	private boolean entitylabelDirty;
	@DatabaseField
	private boolean createLineItem;
	@DatabaseField
	private String lineItemLabel;

	@DatabaseField
	private String activityLabel;

	@DatabaseField
	private String entityNames;

	@DatabaseField
	private String childWorkflow;

	@DatabaseField
	private int parentWorkflow;

	@DatabaseField
	private int displayOrder;

	@DatabaseField
	private String childTriggerStatus;
	
	/**
	 * Not persisted, so it stays null until setStatus is called. getComplaintStatusFromAction
	 * iterates it, so it needs a value before that lookup runs.
	 */
	private Collection<ComplaintStatus> status;

	@DatabaseField
	private String typeOfWorkflow;
	
	@DatabaseField
	private String accountType;
	
	@DatabaseField
	private String assetMappingType;
	
	@DatabaseField
	private boolean dependent;
	
	@DatabaseField
	private boolean entityLabelDownloaded;
	
	@DatabaseField
	private boolean dependentListDownloaded;
	
	/**
	 * This map and the ones below are in-memory state only. ORMLite ignores them, so every freshly
	 * loaded row has all of them null until a caller assigns them.
	 */
	private Map<String,EntityLabel> mapEls;
	
	private Map<String,Map<String,EntityLabel>> attributeMap;
	
	private Map<String,List<String>>  nextActionMap;
	
	private Map<String,List<String>>  nextStatusMap;
	
	private Map<String,Map<String,EntityLabel>> attributeActionMap;
	
	private Map<String,EntityLabel> remarksLabelMap;
	
	
	/**
	 * ORMLite builds the rows it reads by calling a no-argument constructor, so this one must stay
	 * even though it is empty.
	 */
	public ComplaintWorkflow() {

	}

	/**
	 * Copies only the credentials from the user, and every other field keeps its default of null,
	 * false or 0 until set. A null user throws NullPointerException at the first call.
	 */
	public ComplaintWorkflow(User user) {
		this.setUserId(user.getExternalId());
		this.setUserPassword(user.getPassword());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isLocationMandatory() {
		return locationMandatory;
	}

	public void setLocationMandatory(boolean locationMandatory) {
		this.locationMandatory = locationMandatory;
	}

	public boolean isOrgDefault() {
		return orgDefault;
	}

	public void setOrgDefault(boolean orgDefault) {
		this.orgDefault = orgDefault;
	}

	public int getEntityLabelVersion() {
		return entityLabelVersion;
	}

	public void setEntityLabelVersion(int entityLabelVersion) {
		this.entityLabelVersion = entityLabelVersion;
	}

	public Collection<ComplaintStatus> getStatus() {
		return status;
	}

	public void setStatus(Collection<ComplaintStatus> status) {
		this.status = status;
	}
	

	public Map<String, EntityLabel> getMapEls() {
		return mapEls;
	}

	public void setMapEls(Map<String, EntityLabel> mapEls) {
		this.mapEls = mapEls;
	}
	

	public Map<String, Map<String, EntityLabel>> getAttributeMap() {
		return attributeMap;
	}

	public void setAttributeMap(Map<String, Map<String, EntityLabel>> attributeMap) {
		this.attributeMap = attributeMap;
	}
		

	public Map<String, List<String>> getNextActionMap() {
		return nextActionMap;
	}

	public void setNextActionMap(Map<String, List<String>> nextActionMap) {
		this.nextActionMap = nextActionMap;
	}

	public Map<String, List<String>> getNextStatusMap() {
		return nextStatusMap;
	}

	public void setNextStatusMap(Map<String, List<String>> nextStatusMap) {
		this.nextStatusMap = nextStatusMap;
	}
	
	public Map<String, Map<String, EntityLabel>> getAttributeActionMap() {
		return attributeActionMap;
	}

	public void setAttributeActionMap(Map<String, Map<String, EntityLabel>> attributeActionMap) {
		this.attributeActionMap = attributeActionMap;
	}
	
	public Map<String, EntityLabel> getRemarksLabelMap() {
		return remarksLabelMap;
	}

	public void setRemarksLabelMap(Map<String, EntityLabel> remarksLabelMap) {
		this.remarksLabelMap = remarksLabelMap;
	}


	public boolean isEntitylabelDirty() {
		return entitylabelDirty;
	}

	public void setEntitylabelDirty(boolean entitylabelDirty) {
		this.entitylabelDirty = entitylabelDirty;
	}

	public boolean isCreateLineItem() {
		return createLineItem;
	}

	public void setCreateLineItem(boolean createLineItem) {
		this.createLineItem = createLineItem;
	}

	public String getLineItemLabel() {
		return lineItemLabel;
	}

	public void setLineItemLabel(String lineItemLabel) {
		this.lineItemLabel = lineItemLabel;
	}

	public String getActivityLabel() {
		return activityLabel;
	}

	public void setActivityLabel(String activityLabel) {
		this.activityLabel = activityLabel;
	}

	public String getEntityNames() {
		return entityNames;
	}

	public void setEntityNames(String entityNames) {
		this.entityNames = entityNames;
	}

	public String getChildWorkflow() {
		return childWorkflow;
	}

	public void setChildWorkflow(String childWorkflow) {
		this.childWorkflow = childWorkflow;
	}

	public int getParentWorkflow() {
		return parentWorkflow;
	}

	public void setParentWorkflow(int parentWorkflow) {
		this.parentWorkflow = parentWorkflow;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public String getChildTriggerStatus() {
		return childTriggerStatus;
	}

	public void setChildTriggerStatus(String childTriggerStatus) {
		this.childTriggerStatus = childTriggerStatus;
	}

	public String getTypeOfWorkflow() {
		return typeOfWorkflow;
	}

	public void setTypeOfWorkflow(String typeOfWorkflow) {
		this.typeOfWorkflow = typeOfWorkflow;
	}
	
	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getAssetMappingType() {
		return assetMappingType;
	}

	public void setAssetMappingType(String assetMappingType) {
		this.assetMappingType = assetMappingType;
	}

	public boolean isDependent() {
		return dependent;
	}

	public void setDependent(boolean dependent) {
		this.dependent = dependent;
	}

	public boolean isEntityLabelDownloaded() {
		return entityLabelDownloaded;
	}

	public void setEntityLabelDownloaded(boolean entityLabelDownloaded) {
		this.entityLabelDownloaded = entityLabelDownloaded;
	}

	public boolean isDependentListDownloaded() {
		return dependentListDownloaded;
	}

	public void setDependentListDownloaded(boolean dependentListDownloaded) {
		this.dependentListDownloaded = dependentListDownloaded;
	}

	@Override
	public Map<String, String> toKeyValuePair() {

		// Holds three entries: the two credential values kept by BaseModel and the workflow id. A
		// credential value may be null if it was never set, since HashMap accepts null values.
		Map<String, String> requestParam = new HashMap<String, String>(2);
		requestParam.put("user.externalId", this.getUserId());
		requestParam.put("user.password", this.getUserPassword());
		// The numeric id is sent as decimal text, so an id of 42 becomes "42".
		requestParam.put("workflowId", Integer.toString(this.getId()));
		return requestParam;
	}

	@Override
	public String toString() {
		// String conversion yields just the name, or null if no name has been set.
		return this.name;
	}
	
	/**
	 * Scans linearly and returns the first status whose action text equals the argument exactly,
	 * case included. If two statuses share an action, the one met first in the collection's
	 * iteration order wins. Returns null when nothing matches, including when the collection is
	 * empty.
	 */
	public ComplaintStatus getComplaintStatusFromAction(String action){
		// getStatus() must not be null here, because a for-each over null throws
		// NullPointerException.
		for(ComplaintStatus cs : this.getStatus()){
			// equals is called on the stored action, so a status with a null action throws, while
			// a null argument never matches any non-null action.
			if(cs.getAction().equals(action)){
				return cs;
			}
		}
		return null;
	}
}
