/*
 * Models the photos of one meeting part as a list of PhotosBean sections, each with a label string
 * and its images, beside the shared PartBean that gives the part's start and end. Each ImagesBean
 * holds two strings, img and thumb.
 */
package com.lorratia.liao.conferencelive.bean;

import java.util.List;

/**
 * The photos of one part of a meeting, in time sections.
 */
public class PictureListBean {
    private List<PhotosBean> photos;
    private GetArticlesBeanNew.PartBean part;

    public List<PhotosBean> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotosBean> photos) {
        this.photos = photos;
    }

    public GetArticlesBeanNew.PartBean getPart() {
        return part;
    }

    public void setPart(GetArticlesBeanNew.PartBean part) {
        this.part = part;
    }

    public static class PhotosBean {
        /**
         * A ready-made label string; nothing here computes it or checks it against the part's
         * times.
         */
        private String time_frame_string;
        /**
         * Null until setImages runs, so a caller must check it before counting the section's
         * images.
         */
        private List<ImagesBean> images;

        public String getTime_frame_string() {
            return time_frame_string;
        }

        public void setTime_frame_string(String time_frame_string) {
            this.time_frame_string = time_frame_string;
        }

        public List<ImagesBean> getImages() {
            return images;
        }

        public void setImages(List<ImagesBean> images) {
            this.images = images;
        }

        public static class ImagesBean {
            private String img;
            private String thumb;

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getThumb() {
                return thumb;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }
        }
    }
}
