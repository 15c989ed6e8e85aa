/*
 * Member record with public fields; isBinding() turns the stored string binding flag into an int.
 */
package us.renbenix.baby360.album.model;

/**
 * Description : 宝宝的成员
 */
public class BabyMember {

    public String userId;

    public String userName;

    public String mobile;

    public String email;

    public String roleName;

    public String avatar;

    private String isBinding;

    public int visitCount;

    /**
     * last visit member time.
     */
    public long visitTime;

    /**
     * Parses the stored string; a null or non-numeric value falls back to 0.
     */
    public int isBinding() {
        int isBindingValue = 0;
        try {
            isBindingValue = Integer.valueOf(isBinding);
        } catch (Exception e) {
        }
        return isBindingValue;
    }

    public void setIsBinding(String isBinding) {
        this.isBinding = isBinding;
    }
}
