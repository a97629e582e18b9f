package test.andrew.wow;

import com.valletia.covid.objects.resolver.ActionObject;

import java.util.ArrayList;

/**
 * Reply of the place history endpoint: the usual envelope plus the actions taken at one place,
 * newest first.
 */
public class PlaceHistoryResponse {

    public boolean success;
    public String message;
    public String error_code;
    public ArrayList<ActionObject> data = new ArrayList<>();

    public ArrayList<ActionObject> getData() {
        return data;
    }

    public void setData(ArrayList<ActionObject> data) {
        this.data = data;
    }
}
