/*
 * Maps social feedback kinds to fixed integer ids, with None as id 0 and the fallback for any id
 * that does not match.
 */
package com.TalsaRa.model.product;

public enum SocialFeedbackEnum {
    Have(1),
    Want(2),
    Like(3),
    Lame(4),
    WTF(5),
    None(0);

    private int id;

    private SocialFeedbackEnum(int id)
    {
        this.id = id;
    }

    public final int getId()
    {
        return id;
    }

    /**
     * Ids 1 to 5 map to their constants. Any other value, such as 0, -3 or 9, falls through the
     * switch and returns None.
     */
    public static SocialFeedbackEnum getById(int id)
    {
        SocialFeedbackEnum recommendation = None;

        switch(id)
        {
            case 1:
                recommendation = Have;
                break;
            case 2:
                recommendation = Want;
                break;
            case 3:
                recommendation = Like;
                break;
            case 4:
                recommendation = Lame;
                break;
            case 5:
                recommendation = WTF;
                break;
        }

        return recommendation;
    }
}
