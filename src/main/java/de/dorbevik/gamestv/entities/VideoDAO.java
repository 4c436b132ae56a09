/*
 * Flat counterpart of Video in which rating becomes a string and each nested value (four dates,
 * the encoding list and the format) becomes a string written by SystemUtils.MAPPER. newInstance
 * flattens a Video and getVideo rebuilds one; each works through the setters, step by step, inside
 * a single try block. videoChannels and Video's three viewing-state fields have no slot here, so a
 * rebuilt Video has them as null, false, false and 0.
 */
package de.dorbevik.gamestv.entities;

import com.bratetra.bratetra.collections.RightList;

import de.dorbevik.gamestv.utils.SystemUtils;

import java.io.IOException;

import org.codehaus.jackson.type.TypeReference;

public class VideoDAO{

	private long id;
	private String name;
	private String description;

	private String imageURL;
	private long runtime;
	private long views;
	/**
	 * Holds String.valueOf of the double, so 4.5 becomes "4.5", which Double.valueOf turns back
	 * into exactly 4.5.
	 */
	private String rating;
	private long numRatings;
	private String creationDate;
	private String publicationDate;
	private String publicationDateGTV24;
	private String lastUpdate;
	private String status;
	private String productionType;
	private String videoEncodings;
	private String videoFormat;
	private int isLivestream;
	private String impressionURL;

	public VideoDAO() {
	}

	/**
	 * Builds a fresh Video and fills it field by field. An IOException from any parse is printed
	 * and swallowed, so the partly filled Video is still returned and never null.
	 */
	public Video getVideo() {
		Video video = new Video();
		try {
			video.setId(getId());
			video.setName(getName());
			video.setDescription(getDescription());
			video.setImageURL(getImageURL());
			video.setRuntime(getRuntime());
			video.setViews(getViews());
			video.setNumRatings(getNumRatings());
			// The catch below does not cover this line. A null rating makes Double.valueOf throw
			// NullPointerException and a non-numeric one throws NumberFormatException, and both
			// propagate out of getVideo.
			video.setRating(Double.valueOf(getRating()));

			// Order matters on failure: a bad creationDate string stops here and leaves the three
			// later dates, status, productionType, encodings, format, isLivestream and
			// impressionURL unset in the returned Video.
			video.setCreationDate(SystemUtils.MAPPER.readValue(creationDate, VideoDate.class));
			video.setPublicationDate(SystemUtils.MAPPER.readValue(publicationDate, VideoDate.class));
			video.setPublicationDateGTV24(SystemUtils.MAPPER.readValue(publicationDateGTV24, VideoDate.class));
			video.setLastUpdate(SystemUtils.MAPPER.readValue(lastUpdate, VideoDate.class));

			video.setStatus(getStatus());
			video.setProductionType(getProductionType());
            // The anonymous TypeReference subclass carries the generic element type, so the mapper
            // builds VideoEncoding elements rather than untyped ones.
            RightList<VideoEncoding> videoEncs = SystemUtils.MAPPER.readValue(videoEncodings, new TypeReference<RightList<VideoEncoding>>(){});
			video.setVideoEncodings(videoEncs);
			video.setVideoFormat(SystemUtils.MAPPER.readValue(videoFormat, VideoFormat.class));
			video.setIsLivestream(getIsLivestream());
			video.setImpressionURL(getImpressionURL());

		}catch (IOException e){
			e.printStackTrace();
		}
		return video;
	}

	/**
	 * Mirror of getVideo: it copies the plain fields, turns rating into a string and writes each
	 * nested value to a string. A null video throws NullPointerException at the first getter. A
	 * write failure is printed and swallowed, which leaves the later fields null or 0 and still
	 * returns the object.
	 */
	public static VideoDAO newInstance(Video video){
		VideoDAO videoDAO = new VideoDAO();
		try {
			videoDAO.setId(video.getId());
			videoDAO.setName(video.getName());
			videoDAO.setDescription(video.getDescription());
			videoDAO.setImageURL(video.getImageURL());
			videoDAO.setRuntime(video.getRuntime());
			videoDAO.setViews(video.getViews());
			videoDAO.setRating(String.valueOf(video.getRating()));
			videoDAO.setNumRatings(video.getNumRatings());

			videoDAO.setCreationDate(SystemUtils.MAPPER.writeValueAsString(video.getCreationDate()));
			videoDAO.setPublicationDate(SystemUtils.MAPPER.writeValueAsString(video.getPublicationDate()));
			videoDAO.setPublicationDateGTV24(SystemUtils.MAPPER.writeValueAsString(video.getPublicationDateGTV24()));
			videoDAO.setLastUpdate(SystemUtils.MAPPER.writeValueAsString(video.getLastUpdate()));

			videoDAO.setStatus(video.getStatus());
			videoDAO.setProductionType(video.getProductionType());

			// The whole list is written as one string, which getVideo must read back with the
			// matching TypeReference.
			videoDAO.setVideoEncodings(SystemUtils.MAPPER.writeValueAsString(video.getVideoEncodings()));
			videoDAO.setVideoFormat(SystemUtils.MAPPER.writeValueAsString(video.getVideoFormat()));
			videoDAO.setIsLivestream(video.getIsLivestream());
			videoDAO.setImpressionURL(video.getImpressionURL());

		}catch (IOException e){
			e.printStackTrace();
		}
		return videoDAO;
	}


	@Override
	public String toString() {
		return "VideoDAO{" +
				"id=" + id +
				", name='" + name + '\'' +
				", description='" + description + '\'' +
				", imageURL='" + imageURL + '\'' +
				", runtime=" + runtime +
				", views=" + views +
				", rating='" + rating + '\'' +
				", numRatings=" + numRatings +
				", creationDate='" + creationDate + '\'' +
				", publicationDate='" + publicationDate + '\'' +
				", publicationDateGTV24='" + publicationDateGTV24 + '\'' +
				", lastUpdate='" + lastUpdate + '\'' +
				", status='" + status + '\'' +
				", productionType='" + productionType + '\'' +
				", videoEncodings='" + videoEncodings + '\'' +
				", videoFormat='" + videoFormat + '\'' +
				", isLivestream=" + isLivestream +
				", impressionURL='" + impressionURL + '\'' +
				'}';
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public long getRuntime() {
		return runtime;
	}

	public void setRuntime(long runtime) {
		this.runtime = runtime;
	}

	public long getViews() {
		return views;
	}

	public void setViews(long views) {
		this.views = views;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public long getNumRatings() {
		return numRatings;
	}

	public void setNumRatings(long numRatings) {
		this.numRatings = numRatings;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public String getPublicationDate() {
		return publicationDate;
	}

	public void setPublicationDate(String publicationDate) {
		this.publicationDate = publicationDate;
	}

	public String getPublicationDateGTV24() {
		return publicationDateGTV24;
	}

	public void setPublicationDateGTV24(String publicationDateGTV24) {
		this.publicationDateGTV24 = publicationDateGTV24;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getProductionType() {
		return productionType;
	}

	public void setProductionType(String productionType) {
		this.productionType = productionType;
	}

	public String getVideoEncodings() {
		return videoEncodings;
	}

	public void setVideoEncodings(String videoEncodings) {
		this.videoEncodings = videoEncodings;
	}

	public String getVideoFormat() {
		return videoFormat;
	}

	public void setVideoFormat(String videoFormat) {
		this.videoFormat = videoFormat;
	}

	public int getIsLivestream() {
		return isLivestream;
	}

	public void setIsLivestream(int isLivestream) {
		this.isLivestream = isLivestream;
	}

	public String getImpressionURL() {
		return impressionURL;
	}

	public void setImpressionURL(String impressionURL) {
		this.impressionURL = impressionURL;
	}
}
