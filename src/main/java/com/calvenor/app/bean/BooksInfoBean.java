/*
 * Plain data holder for a book record and its nested audio and game content, with no logic or
 * checks in any accessor. A BooksInfoBean holds lists of BookAudiosBean and BookGamesBean, each
 * BookGamesBean holds GameQuestionsBean entries, and each of those holds GameAudiosBean items,
 * giving a four-level tree. Every list getter returns the stored reference itself, so changes made
 * through it change this object, and every reference field stays null until something sets it.
 */
package com.calvenor.app.bean;

import java.util.List;

/**
 * Top of the tree, so a reader walks book_audios or book_games from here to reach the nested
 * beans.
 */
public class BooksInfoBean {

    private String title;
    private String name;
    /**
     * Held as a long rather than an int so values beyond the int range fit, and nothing here fixes
     * its unit.
     */
    private long updated_at;
    /**
     * This int field and the three below start at 0 when never set, so 0 cannot be told apart from
     * an absent value.
     */
    private int code;
    private int lang_mode;
    private int lang_count;
    private int lang_index;
    /**
     * Null until set, so a caller looping over it must check for null first, and an empty list is
     * kept as given.
     */
    private List<BookAudiosBean> book_audios;
    private List<BookGamesBean> book_games;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getLang_mode() {
        return lang_mode;
    }

    public void setLang_mode(int lang_mode) {
        this.lang_mode = lang_mode;
    }

    public int getLang_count() {
        return lang_count;
    }

    public void setLang_count(int lang_count) {
        this.lang_count = lang_count;
    }

    public int getLang_index() {
        return lang_index;
    }

    public void setLang_index(int lang_index) {
        this.lang_index = lang_index;
    }

    /**
     * Returns the live list, not a copy, so adding or removing through the result alters this
     * bean.
     */
    public List<BookAudiosBean> getBook_audios() {
        return book_audios;
    }

    public void setBook_audios(List<BookAudiosBean> book_audios) {
        this.book_audios = book_audios;
    }

    public List<BookGamesBean> getBook_games() {
        return book_games;
    }

    public void setBook_games(List<BookGamesBean> book_games) {
        this.book_games = book_games;
    }

    /**
     * One audio group for the book: a code plus a nested list of strings.
     */
    public static class BookAudiosBean {
        private int code;
        /**
         * A list of lists: each inner list is its own group, and neither the number of groups nor
         * the size of each inner list is checked.
         */
        private List<List<String>> audios;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public List<List<String>> getAudios() {
            return audios;
        }

        public void setAudios(List<List<String>> audios) {
            this.audios = audios;
        }
    }

    /**
     * One game in the book, holding its questions and the settings that apply to all of them.
     */
    public static class BookGamesBean {
        private int code;
        private String audio;
        private int mode;
        /**
         * Stored apart from game_questions, and nothing here keeps it equal to that list's size.
         */
        private int question_count;
        /**
         * A plain list of integers, with no length, order or range enforced by this class.
         */
        private List<Integer> answer_code_range;
        private List<GameQuestionsBean> game_questions;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getAudio() {
            return audio;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getQuestion_count() {
            return question_count;
        }

        public void setQuestion_count(int question_count) {
            this.question_count = question_count;
        }

        public List<Integer> getAnswer_code_range() {
            return answer_code_range;
        }

        public void setAnswer_code_range(List<Integer> answer_code_range) {
            this.answer_code_range = answer_code_range;
        }

        public List<GameQuestionsBean> getGame_questions() {
            return game_questions;
        }

        public void setGame_questions(List<GameQuestionsBean> game_questions) {
            this.game_questions = game_questions;
        }

        /**
         * One question in a game, with the audio played for each outcome and its answer options.
         */
        public static class GameQuestionsBean {
            private int code;
            private String audio;
            private int answer_type;
            /**
             * Starts at 3 when the object is built, unlike the other int fields, which start at 0;
             * a setter call or any write to the field replaces it.
             */
            private int wrong_answer_chance = 3;
            private int right_answer_count;
            /**
             * This audio string and the seven below are each null until set, so a player must
             * handle a missing clip.
             */
            private String wrong_audio;
            private String right_audio;
            private String over_audio;
            private String over_to_next_audio;
            private String finish_audio;
            private String finish_to_next_audio;
            private String find_next_answer_audio;
            private String repeat_audio;
            /**
             * Ordered list of audio strings; this class does not tie its size or order to
             * game_audios.
             */
            private List<String> right_order_audios;
            /**
             * Answer options for the question, null until set.
             */
            private List<GameAudiosBean> game_audios;

            public int getCode() {
                return code;
            }

            public void setCode(int code) {
                this.code = code;
            }

            public String getAudio() {
                return audio;
            }

            public void setAudio(String audio) {
                this.audio = audio;
            }

            public int getAnswer_type() {
                return answer_type;
            }

            public void setAnswer_type(int answer_type) {
                this.answer_type = answer_type;
            }

            public int getWrong_answer_chance() {
                return wrong_answer_chance;
            }

            /**
             * Takes any int, including zero or negative values, without a check.
             */
            public void setWrong_answer_chance(int wrong_answer_chance) {
                this.wrong_answer_chance = wrong_answer_chance;
            }

            public int getRight_answer_count() {
                return right_answer_count;
            }

            public void setRight_answer_count(int right_answer_count) {
                this.right_answer_count = right_answer_count;
            }

            public String getWrong_audio() {
                return wrong_audio;
            }

            public void setWrong_audio(String wrong_audio) {
                this.wrong_audio = wrong_audio;
            }

            public String getRight_audio() {
                return right_audio;
            }

            public void setRight_audio(String right_audio) {
                this.right_audio = right_audio;
            }

            public String getOver_audio() {
                return over_audio;
            }

            public void setOver_audio(String over_audio) {
                this.over_audio = over_audio;
            }

            public String getOver_to_next_audio() {
                return over_to_next_audio;
            }

            public void setOver_to_next_audio(String over_to_next_audio) {
                this.over_to_next_audio = over_to_next_audio;
            }

            public String getFinish_audio() {
                return finish_audio;
            }

            public void setFinish_audio(String finish_audio) {
                this.finish_audio = finish_audio;
            }

            public String getFinish_to_next_audio() {
                return finish_to_next_audio;
            }

            public void setFinish_to_next_audio(String finish_to_next_audio) {
                this.finish_to_next_audio = finish_to_next_audio;
            }

            public String getFind_next_answer_audio() {
                return find_next_answer_audio;
            }

            public void setFind_next_answer_audio(String find_next_answer_audio) {
                this.find_next_answer_audio = find_next_answer_audio;
            }

            public String getRepeat_audio() {
                return repeat_audio;
            }

            public void setRepeat_audio(String repeat_audio) {
                this.repeat_audio = repeat_audio;
            }

            public List<String> getRight_order_audios() {
                return right_order_audios;
            }

            public void setRight_order_audios(List<String> right_order_audios) {
                this.right_order_audios = right_order_audios;
            }

            public List<GameAudiosBean> getGame_audios() {
                return game_audios;
            }

            public void setGame_audios(List<GameAudiosBean> game_audios) {
                this.game_audios = game_audios;
            }

            /**
             * One answer option: a code, its audio string and its is_right value.
             */
            public static class GameAudiosBean {
                private int code;
                private String audio;
                /**
                 * Held as an int, not a boolean, so any value is accepted and readers must compare
                 * it themselves.
                 */
                private int is_right;

                public int getCode() {
                    return code;
                }

                public void setCode(int code) {
                    this.code = code;
                }

                public String getAudio() {
                    return audio;
                }

                public void setAudio(String audio) {
                    this.audio = audio;
                }

                public int getIs_right() {
                    return is_right;
                }

                public void setIs_right(int is_right) {
                    this.is_right = is_right;
                }
            }
        }
    }
}
