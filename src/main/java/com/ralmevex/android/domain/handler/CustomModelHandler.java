package com.ralmevex.android.domain.handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.CustomModel;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.service.CustomModelService;
import com.ralmevex.android.domain.service.impl.CustomModelServiceImpl;
import com.ralmevex.android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the custom model list from a JSON reply and saves each entry through CustomModelService.
 */
public class CustomModelHandler implements Response.ErrorListener,
		Response.Listener<JSONObject>, ResponseHandler {

	CustomModelService customModelService;
	public CustomModelHandler() {
		customModelService = CustomModelServiceImpl.getInstance();
	}
 
	@Override
	public void processResponse(String xml, HandlerContext handlerContext) {
		 
	}



	@Override
	public void onResponse(JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		try {
			// The list must sit under the key "ArrayList". If the key is missing, the exception is
			// caught below and nothing is saved.
			JSONArray jsonArray = jsonObject.getJSONArray("ArrayList");
			
			// Entries are saved one at a time. A malformed entry ends the loop, so earlier entries
			// stay saved and later ones are skipped.
			for (int i=0; i<jsonArray.length(); i++) {
				CustomModel customModelObj=new CustomModel();
				JSONObject json = jsonArray.getJSONObject(i);
				// orgId, id, type, deleted and dataSourceId are required. If any is absent,
				// parsing throws and the loop stops.
				customModelObj.setOrg_fk(json.getInt("orgId"));
				customModelObj.setCustomModelId( json.getInt("id"));	
				//setting workLocationId as 0 if it is not exist in response
				if(json.has("workLocationId")){
				customModelObj.setWork_location_fk( json.getInt("workLocationId"));
				}else 
					customModelObj.setWork_location_fk( 0);
				
				customModelObj.setType( json.getString("type"));
				//setting workFlowId as 0 if it is not exist in response
				if(json.has("workflow")){
				customModelObj.setWorkflow_fk( json.getInt("workflow"));
				}else
					customModelObj.setWorkflow_fk(0);
				
				// Stored as the string from the response, not converted to a boolean.
				customModelObj.setDeleted( json.getString("deleted"));
				
				//setting Attribute1 as empty if it's not exist in response
				if(json.has("attribute1")){
				customModelObj.setAttribute1( json.getString("attribute1"));
				}else 
					customModelObj.setAttribute1("");
				//setting Attribute2 as empty if it's not exist in response
				if(json.has("attribute2")){
				customModelObj.setAttribute2( json.getString("attribute2"));
				}else
					customModelObj.setAttribute2("");
				
				//setting Attribute3 as empty if it's not exist in response
				if(json.has("attribute3")){
				customModelObj.setAttribute3( json.getString("attribute3"));
				}else
					customModelObj.setAttribute3("");
				
				//setting Attribute4 as empty if it's not exist in response
				if(json.has("attribute4")){
				customModelObj.setAttribute4( json.getString("attribute4"));
				}
				else
					customModelObj.setAttribute4("");
				
				//setting Attribute5 as empty if it's not exist in response
				if(json.has("attribute5")){
				customModelObj.setAttribute5( json.getString("attribute5"));
				}else
					customModelObj.setAttribute5("");
				customModelObj.setData_source_fk( json.getInt("dataSourceId"));

				customModelService.save(customModelObj);
			}
			
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} 
		
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e("=============================", error.toString());
		
	}
}
