package com.torbelio.library.bean;

/**
 * Answers of the content server.
 */
public class PlayerState {

    /**
     * The answer of content/upsert: the registered content, with the id the server gave it.
     */
    public static class ContentResult {
        private String id;
        private String title;
        private String body;
        private String photo;

        public String getReleaseId() {
            return id;
        }

        /**
         * The share page names the content by its id.
         */
        public String getShareId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        /**
         * The file name of the cover's address.
         */
        public String getImageName() {
            return photo == null ? null : photo.substring(photo.lastIndexOf('/') + 1);
        }
    }
}
