package com.ralmevex.android.domain.dto;

import java.util.List;

/**
 * Holds the open complaints and workflow versions, together with version numbers for product,
 * master data, complaint status, maintenance and label data. A version that is never set reads as
 * 0.
 */
public class ListComplaintDTO {
    private int productVersion;
    /**
     * This list is null until it is set. The getter returns the stored list itself, so callers
     * share it.
     */
    private List<OpenComplaintDTO> openComplaints;
    private List<WorkflowVersionDTO> wfVersion;
    private int masterDataVersion;
    private int complaintStatusVersion;
    private int maintenanceVersion;
    private int labelVersion;

    /**
     * @return the productVersion
     */
    public int getProductVersion() {
        return productVersion;
    }

    /**
     * @param productVersion the productVersion to set
     */
    public void setProductVersion(int productVersion) {
        this.productVersion = productVersion;
    }

    /**
     * @return the openComplaints
     */
    public List<OpenComplaintDTO> getOpenComplaints() {
        return openComplaints;
    }

    /**
     * @param openComplaints the openComplaints to set
     */
    public void setOpenComplaints(List<OpenComplaintDTO> openComplaints) {
        this.openComplaints = openComplaints;
    }

    /**
     * @return the wfVersion
     */
    public List<WorkflowVersionDTO> getWfVersion() {
        return wfVersion;
    }

    /**
     * @param wfVersion the wfVersion to set
     */
    public void setWfVersion(List<WorkflowVersionDTO> wfVersion) {
        this.wfVersion = wfVersion;
    }

    /**
     * @return the masterDataVersion
     */
    public int getMasterDataVersion() {
        return masterDataVersion;
    }

    /**
     * @param masterDataVersion the masterDataVersion to set
     */
    public void setMasterDataVersion(int masterDataVersion) {
        this.masterDataVersion = masterDataVersion;
    }

    /**
     * @return the complaintStatusVersion
     */
    public int getComplaintStatusVersion() {
        return complaintStatusVersion;
    }

    /**
     * @param complaintStatusVersion the complaintStatusVersion to set
     */
    public void setComplaintStatusVersion(int complaintStatusVersion) {
        this.complaintStatusVersion = complaintStatusVersion;
    }

    /**
     * @return the labelVersion
     */
    public int getLabelVersion() {
        return labelVersion;
    }

    /**
     * @param labelVersion the labelVersion to set
     */
    public void setLabelVersion(int labelVersion) {
        this.labelVersion = labelVersion;
    }

    /**
     * @return the maintenanceVersion
     */
    public int getMaintenanceVersion() {
        return maintenanceVersion;
    }

    /**
     * @param maintenanceVersion the maintenanceVersion to set
     */
    public void setMaintenanceVersion(int maintenanceVersion) {
        this.maintenanceVersion = maintenanceVersion;
    }

}
