package com.ralmevex.android.domain.dto;

import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.DataSources;
import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.domain.model.WorkLocation;
import com.ralmevex.android.domain.repository.WorkLocationRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Search parameters for a data source lookup. setDataSource fills the work location and product
 * filters from the complaint when one is attached, and otherwise from every stored work location.
 */
public class DataSourceSearchDTO {
    /**
     * Shared by all instances and fetched once, when the class is loaded.
     */
    private static WorkLocationRepository workLocationRepository = WorkLocationRepository.getInstance();
    private int id;
    private String name;
    private boolean isWorklocationMapped;
    private boolean isWorkflowMapped;
    private int orgId;
    private String type;
    private String searchColumn;
    private int workflowId;
    private EntityLabel el;
    private Complaint comp;
    private List<Integer> workLocations;
    private String productName;
    private String entityId;

    public DataSourceSearchDTO(String onlyTerm, String s, String s1, String s2, String s3, String s4,String id) {
    }

    /**
     * The label and its complaint are kept here so that setDataSource can later take the workflow
     * id, work location and product from them. el must not be null, because getComp is called on
     * it.
     */
    public DataSourceSearchDTO(EntityLabel el, String dataSourceName) {
        this.el = el;
        this.comp = el.getComp();
        this.name = dataSourceName;
    }

    public DataSourceSearchDTO(String dataSourceName, int workflowId, List<Integer> worklocationIds, String productName) {
        this.name = dataSourceName;
        this.workflowId = workflowId;
        this.workLocations = worklocationIds;
        this.productName = productName;
    }

    public DataSourceSearchDTO(String searchText, String entityId) {
        this.name = searchText;
        this.entityId = entityId;
    }

    public DataSourceSearchDTO() {
    }

    /**
     * Call this after the constructor. It overwrites id, name and the mapping flags from ds, and
     * it sets workflowId only when a label was given.
     */
    public void setDataSource(DataSources ds) {
        this.id = ds.getDataSourceId();
        this.name = ds.getName();
        this.isWorklocationMapped = ds.isWorklocationMapped();
        this.isWorkflowMapped = ds.isWorkflowMapped();
        this.searchColumn = ds.getSearchColumn();

        if (null != el) {
            this.workflowId = el.getWorkflowId();
        }

        if (null != this.comp) {
            // A work location id of 0 adds no filter, so workLocations keeps its previous value,
            // which is null unless it was set earlier.
            if(comp.getWorklocationId() != 0){
            	workLocations = new ArrayList<Integer>(1);
            	workLocations.add(comp.getWorklocationId());
            }
            // productName is copied even when the work location id is 0.
            productName = comp.getProductName();
        }else{
            // Without a complaint, every stored work location is used by its server id. A null or
            // empty result leaves workLocations unchanged.
            List<WorkLocation> wlList = workLocationRepository.getAll();
            if(wlList != null && wlList.size() > 0){
	            workLocations = new ArrayList<Integer>(wlList.size());
	            for (WorkLocation wl : wlList) {
					workLocations.add(wl.getServerId());
				}
            }
        }
    }

    /**
	 * @return the entityId
	 */
	public String getEntityId() {
		return entityId;
	}

	/**
	 * @param entityId the entityId to set
	 */
	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}
	
    /**
     * @return the productName
     */
    public String getProductName() {
        return productName;
    }

    /**
     * @param productName the productName to set
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * @return the workLocations
     */
    public List<Integer> getWorkLocations() {
        return workLocations;
    }

    /**
     * @param workLocations the workLocations to set
     */
    public void setWorkLocations(List<Integer> workLocations) {
        this.workLocations = workLocations;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the isWorklocationMapped
     */
    public boolean isWorklocationMapped() {
        return isWorklocationMapped;
    }

    /**
     * @param isWorklocationMapped the isWorklocationMapped to set
     */
    public void setWorklocationMapped(boolean isWorklocationMapped) {
        this.isWorklocationMapped = isWorklocationMapped;
    }

    /**
     * @return the isWorkflowMapped
     */
    public boolean isWorkflowMapped() {
        return isWorkflowMapped;
    }

    /**
     * @param isWorkflowMapped the isWorkflowMapped to set
     */
    public void setWorkflowMapped(boolean isWorkflowMapped) {
        this.isWorkflowMapped = isWorkflowMapped;
    }

    /**
     * @return the orgId
     */
    public int getOrgId() {
        return orgId;
    }

    /**
     * @param orgId the orgId to set
     */
    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the searchColumn
     */
    public String getSearchColumn() {
        return searchColumn;
    }

    /**
     * @param searchColumn the searchColumn to set
     */
    public void setSearchColumn(String searchColumn) {
        this.searchColumn = searchColumn;
    }

    /**
     * @return the workflowId
     */
    public int getWorkflowId() {
        return workflowId;
    }

    /**
     * @param workflowId the workflowId to set
     */
    public void setWorkflowId(int workflowId) {
        this.workflowId = workflowId;
    }

    /**
     * @return the el
     */
    public EntityLabel getEl() {
        return el;
    }

    /**
     * @param el the el to set
     */
    public void setEl(EntityLabel el) {
        this.el = el;
    }

    /**
     * @return the comp
     */
    public Complaint getComp() {
        return comp;
    }

    /**
     * @param comp the comp to set
     */
    public void setComp(Complaint comp) {
        this.comp = comp;
    }

	private int customModelId;

}
