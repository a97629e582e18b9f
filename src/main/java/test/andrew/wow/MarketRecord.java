/*
 * Mutable record of seven public fields, each read and written through a matching getter and
 * setter with no checks, so code may also change a field directly.
 */
package test.andrew.wow;

public class MarketRecord
{
    /**
     * Four values are strings, sub_place_idFk among them, while sahulat_bazar_town_id and
     * sahulat_bazar_id are ints; unset fields stay null or 0.
     */
    public String market_type;
    public int sahulat_bazar_town_id;
    public String sahulat_bazar_uc_name;
    public String sub_place_idFk;
    public int sahulat_bazar_id;
    public String sahulat_bazar_uc_number;
    public String sahulat_bazar_name;
    
    public String getMarketType() {
        return this.market_type;
    }
    
    /**
     * Setters store the value as given: null is accepted for any String field, and any int for the
     * ids.
     */
    public void setSahulatBazarId(final int sahulatBazarId) {
        this.sahulat_bazar_id = sahulatBazarId;
    }
    
    public void setMarketType(final String marketType) {
        this.market_type = marketType;
    }
    
    public int getSahulatBazarId() {
        return this.sahulat_bazar_id;
    }
    
    public void setSahulatBazarTownId(final int sahulatBazarTownId) {
        this.sahulat_bazar_town_id = sahulatBazarTownId;
    }
    
    public void setSahulatBazarName(final String sahulatBazarName) {
        this.sahulat_bazar_name = sahulatBazarName;
    }
    
    public String getSahulatBazarName() {
        return this.sahulat_bazar_name;
    }
    
    public void setSahulatBazarUcName(final String sahulatBazarUcName) {
        this.sahulat_bazar_uc_name = sahulatBazarUcName;
    }
    
    public int getSahulatBazarTownId() {
        return this.sahulat_bazar_town_id;
    }
    
    public void setSahulatBazarUcNumber(final String sahulatBazarUcNumber) {
        this.sahulat_bazar_uc_number = sahulatBazarUcNumber;
    }
    
    public String getSahulatBazarUcName() {
        return this.sahulat_bazar_uc_name;
    }
    
    public void setSubPlaceIdFk(final String subPlaceIdFk) {
        this.sub_place_idFk = subPlaceIdFk;
    }
    
    public String getSahulatBazarUcNumber() {
        return this.sahulat_bazar_uc_number;
    }
    
    public String getSubPlaceIdFk() {
        return this.sub_place_idFk;
    }
}
