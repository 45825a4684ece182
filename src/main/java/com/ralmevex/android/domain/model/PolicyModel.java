/*
 * Holds one expense policy row, persisted by ORMLite, that ties an expense type and a role to a
 * limit and to a named parameter with its value and unit. Instances are built either without a
 * user or with one passed on to the base model. All values come in through the constructors or
 * setters, and nothing here checks or converts them.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Map;

@DatabaseTable
public class PolicyModel extends BaseModel implements Serializable{
    @DatabaseField
    private int expenseTypeId;

    @DatabaseField
    private int roleType;

    /**
     * The limit is kept as text, as paramValue is, so any numeric comparison must parse it first.
     */
    @DatabaseField
    private String expenseLimit;

    @DatabaseField
    private String expenseTypeName;

    @DatabaseField
    private String paramName;

    @DatabaseField
    private String paramValue;

    @DatabaseField
    private String roleName;

    @DatabaseField
    private int roleId;

    @DatabaseField
    private String unit;

    /**
     * Returns null rather than a map, so a caller that sends base models as key-value pairs must
     * handle null for this type.
     */
    @Override
    public Map<String, String> toKeyValuePair() {
        return null;
    }

    public PolicyModel() {
        super();
    }

    public PolicyModel(int expenseTypeId,int roleType,String expenseLimit,String
            expenseTypeName,String paramName,String paramValue,String roleName,int roleId,String unit) {
        super();
        this.expenseTypeId = expenseTypeId;
        this.roleType = roleType;
        this.expenseLimit = expenseLimit;
        this.expenseTypeName = expenseTypeName;
        this.paramName = paramName;
        this.paramValue = paramValue;
        this.roleName = roleName;
        this.roleId = roleId;
        this.unit = unit;
    }

    /**
     * Same fields as the constructor above, but the user is handed to the base constructor first.
     */
    public PolicyModel(User user,int expenseTypeId,int roleType,String expenseLimit,String
            expenseTypeName,String paramName,String paramValue,String roleName,int roleId,String unit) {
        super(user);
        this.expenseTypeId = expenseTypeId;
        this.roleType = roleType;
        this.expenseLimit = expenseLimit;
        this.expenseTypeName = expenseTypeName;
        this.paramName = paramName;
        this.paramValue = paramValue;
        this.roleName = roleName;
        this.roleId = roleId;
        this.unit = unit;
    }
    public int getExpenseTypeId() {
        return expenseTypeId;
    }

    public void setExpenseTypeId(int expenseTypeId) {
        this.expenseTypeId = expenseTypeId;
    }

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public String getExpenseLimit() {
        return expenseLimit;
    }

    public void setExpenseLimit(String expenseLimit) {
        this.expenseLimit = expenseLimit;
    }

    public String getExpenseTypeName() {
        return expenseTypeName;
    }

    public void setExpenseTypeName(String expenseTypeName) {
        this.expenseTypeName = expenseTypeName;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
