/*
 * Promotion terms for a branch and a family group, with payment days, condition text and scores.
 */
package decom.catalog.model;

import java.util.ArrayList;

public class PromotionDetail {
    public String BranchName;
    public String FamilyGroupName;
    public int PaymentDay;
    public String ConditionText;
    public ArrayList<Score>scoreList=new ArrayList<>();

}
