/*
 * A mutable pair of String fields, a parameter name and value. The two-argument constructor sets
 * both through the setters.
 */
package test.andrew.wow;

public class RequestObject {
    public String paramName;
    public String paramValue;

    public RequestObject() {
    }

    public RequestObject(String paramName, String paramValue) {
        this.setParamName(paramName);
        this.setParamValue(paramValue);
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

    /**
     * Puts each value in single quotes, and a null prints as the word null, so new
     * RequestObject("id", null) gives RequestObject{paramName='id', paramValue='null'}.
     */
    @Override
    public String toString() {
        return "RequestObject{" +
                "paramName='" + paramName + '\'' +
                ", paramValue='" + paramValue + '\'' +
                '}';
    }
}
