/*
 * A plain data holder for one meeting's playback details: its id, play state, restart time and
 * view count as text, a nested pull config that leads down to an rtmp address, a list of articles
 * and a group of three video lists. Nothing is computed or defaulted, so every field, nested
 * object and list stays null until a setter fills it. The three video item types share one base
 * class: the main videos add start and end times, and the liked videos add nothing.
 */
package com.lorratia.liao.conferencelive.bean;

import java.util.List;

/**
 * What plays for a meeting: its state, the live stream, the latest article and the videos.
 */
public class VideoUrlBean {
    private String id;
    /**
     * Held as text like the other scalar fields, so a caller that needs a time or a number must
     * parse it.
     */
    private String restart_time;
    private String play_status;
    private String view_number;
    /**
     * The rtmp address sits three levels down, at pull_config.lsd.rtmp, and any of those levels
     * can be null.
     */
    private PullConfigBean pull_config;
    /**
     * Reuses the article item type of GetArticlesBeanNew instead of declaring its own.
     */
    private List<GetArticlesBeanNew.ArticlesBean> articles;
    /**
     * A single object that holds the three video lists, not a list itself.
     */
    private VideosBean videos;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRestart_time() {
        return restart_time;
    }

    public void setRestart_time(String restart_time) {
        this.restart_time = restart_time;
    }

    public String getPlay_status() {
        return play_status;
    }

    public void setPlay_status(String play_status) {
        this.play_status = play_status;
    }

    public String getView_number() {
        return view_number;
    }

    public void setView_number(String view_number) {
        this.view_number = view_number;
    }

    public PullConfigBean getPull_config() {
        return pull_config;
    }

    public void setPull_config(PullConfigBean pull_config) {
        this.pull_config = pull_config;
    }

    public List<GetArticlesBeanNew.ArticlesBean> getArticles() {
        return articles;
    }

    public void setArticles(List<GetArticlesBeanNew.ArticlesBean> articles) {
        this.articles = articles;
    }

    public VideosBean getVideos() {
        return videos;
    }

    public void setVideos(VideosBean videos) {
        this.videos = videos;
    }

    /**
     * Wrapper whose only content is the lsd entry.
     */
    public static class PullConfigBean {
        private LsdBean lsd;

        public LsdBean getLsd() {
            return lsd;
        }

        public void setLsd(LsdBean lsd) {
            this.lsd = lsd;
        }

        /**
         * Holds the rtmp address of the live stream.
         */
        public static class LsdBean {
            private String rtmp;

            public String getRtmp() {
                return rtmp;
            }

            public void setRtmp(String rtmp) {
                this.rtmp = rtmp;
            }
        }
    }

    /**
     * Groups the main, focus and liked video lists, and each can be null on its own.
     */
    public static class VideosBean {
        private List<MainVideoBean> main_video;
        private List<FocusVideoBean> focus_video;
        private List<LikeVideoBean> like_video;

        public List<MainVideoBean> getMain_video() {
            return main_video;
        }

        public void setMain_video(List<MainVideoBean> main_video) {
            this.main_video = main_video;
        }

        public List<FocusVideoBean> getFocus_video() {
            return focus_video;
        }

        public void setFocus_video(List<FocusVideoBean> focus_video) {
            this.focus_video = focus_video;
        }

        public List<LikeVideoBean> getLike_video() {
            return like_video;
        }

        public void setLike_video(List<LikeVideoBean> like_video) {
            this.like_video = like_video;
        }

        /**
         * Base video item with title, image, duration and link. The other two item types extend
         * it, so code written against this type accepts all three.
         */
        public static class FocusVideoBean {
            private String title;
            private String img;
            private String duration;
            private String link;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getDuration() {
                return duration;
            }

            public void setDuration(String duration) {
                this.duration = duration;
            }

            public String getLink() {
                return link;
            }

            public void setLink(String link) {
                this.link = link;
            }
        }

        /**
         * A focus item plus start and end times, both kept as text.
         */
        public static class MainVideoBean extends FocusVideoBean {
            private String start_time;
            private String end_time;

            public String getStart_time() {
                return start_time;
            }

            public void setStart_time(String start_time) {
                this.start_time = start_time;
            }

            public String getEnd_time() {
                return end_time;
            }

            public void setEnd_time(String end_time) {
                this.end_time = end_time;
            }
        }

        /**
         * Adds no fields, so it has exactly the shape of a focus item.
         */
        public static class LikeVideoBean extends FocusVideoBean {
        }
    }
}
