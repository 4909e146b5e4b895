/*
 * Holds a deprecated record of a product's feedback summary: product and consumer IDs, like and
 * comment counts, title and image, plus a list of `Feedback` entries. Jackson maps the annotated
 * fields from JSON, and `AddFeedbackPost` sends a new post with the current user's consumer ID and
 * password to `ApplicationClient`. The class is `Parcelable`, but the feedback list is not carried
 * across the parcel, so a rebuilt instance holds an empty list.
 */
package com.TalsaRa.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.TalsaRa.bl.api.client.api.ApplicationClient;
import com.TalsaRa.model.user.User;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@Deprecated
public class ProductFeedback extends BaseEntity implements Parcelable {
	@JsonProperty("ProductID")
	private long productID;
	@JsonProperty("ConsumerID")
	private long consumerID;
	@JsonProperty("LikeCount")
	private int likeCount;
	@JsonProperty("CommentCount")
	private int commentCount;
    @JsonProperty("Title")
    private String title;
    @JsonProperty("ProductImage")
    private String productImage;
	/**
	 * This field has no `JsonProperty` annotation and is not written to the parcel; the public
	 * constructor and `setFeedback` set it.
	 */
	private List<Feedback> feedback;

	/**
	 * Each argument goes through its setter: `picture` becomes `productImage`, and the feedback
	 * list reference is stored as given.
	 */
	public ProductFeedback(long id, long productID, long consumerID, int likeCount, int commentCount, String title, List<Feedback> feedback, String picture) {
		super();
		this.setId(id);
		this.setProductID(productID);
		this.setConsumerID(consumerID);
		this.setFeedback(feedback);
		this.setLikeCount(likeCount);
        this.setCommentCount(commentCount);
        this.setTitle(title);
        this.setProductImage(picture);
	}
	
	public static List<ProductFeedback> GetFeedbacks(Long consumerID, String password) throws SocketException {
		return new ArrayList<ProductFeedback>();
	}
	
	public static ProductFeedback GetProductFeedback(Long productID) throws SocketException {
        return null;
    }
	
    public static void AddFeedbackPost(Long productID, String feedback, Integer stars){
    	ApplicationClient.AddFeedbackPost(productID, User.currentUser().getConsumerID(), User.currentUser().getPassword(), feedback, stars);
    }
    
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Equality rests on the id alone, so two instances with the same id but different counts or
	 * titles are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof ProductFeedback))
			return false;
		ProductFeedback temp = (ProductFeedback)obj;
		
		if(temp == null)
			return false;
		if(temp.getId() == getId())
			return true;
		
		return false;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
    	// The write order must match the `Parcel` constructor: product ID, consumer ID, like
    	// count, id, comment count, title, image.
    	parcel.writeLong(getProductID());
    	parcel.writeLong(getConsumerID());
    	parcel.writeInt(getLikeCount());
    	parcel.writeLong(getId());
    	parcel.writeInt(getCommentCount());
        parcel.writeString(getTitle());
        parcel.writeString(getProductImage());
    	
    	// Feedback entries are not parceled; a null array is written in their place
    	parcel.writeParcelableArray(null, 0);
	}
	
	/*** Parcel ***/
	public static final Parcelable.Creator<ProductFeedback> CREATOR = new Parcelable.Creator<ProductFeedback>() {
        public ProductFeedback createFromParcel(Parcel in) {
            return new ProductFeedback(in);
        }

        public ProductFeedback[] newArray(int size) {
            return new ProductFeedback[size];
        }
    };
    
    private ProductFeedback(Parcel in) {
    	setProductID(in.readLong());
    	setConsumerID(in.readLong());
    	setLikeCount(in.readInt());
    	setId(in.readLong());
    	setCommentCount(in.readInt());
        setTitle(in.readString());
        setProductImage(in.readString());
    	
    	List<Feedback> feedback = new ArrayList<Feedback>();
    	// `readParcelableArray` returns null for the null array that `writeToParcel` writes, so
    	// the list below ends up empty rather than null.
    	Parcelable[] parcels = in.readParcelableArray(Feedback.class.getClassLoader());
    	
    	if (parcels != null)
    		for(int i = 0; i < parcels.length; i++)
    			feedback.add((Feedback)parcels[i]);
    	
    	setFeedback(feedback);
    }
	
	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getProductID() {
		return productID;
	}

	public void setConsumerID(long consumerID) {
		this.consumerID = consumerID;
	}

	public long getConsumerID() {
		return consumerID;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setFeedback(List<Feedback> feedback) {
		this.feedback = feedback;
	}

	public List<Feedback> getFeedback() {
		return feedback;
	}
	
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The setter is private, so callers outside this class supply the image through the public
     * constructor.
     */
    private void setProductImage(String pic){
        this.productImage = pic;
    }

    public String getProductImage(){
        return productImage;
    }
}
