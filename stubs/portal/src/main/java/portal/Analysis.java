// Stand-in for the institute's portal server: works out a result's report and its overall, subject
// and question analyses from the answers the student gave, the exam's questions and every other
// result of the same exam (rank, topper, average, percentile, growth over the student's previous result).
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Analysis {
    private static final String[] LEVELS = {"Easy", "Moderate", "Tough"};

    private final Map<String, JsonObject> exams;
    private final Map<String, JsonObject> questions;
    private final Map<Integer, String> subjectNames;
    private final List<JsonObject> results;
    private final JsonObject topics;

    Analysis(Map<String, JsonObject> exams, Map<String, JsonObject> questions, Map<Integer, String> subjectNames,
             List<JsonObject> results, JsonObject topics) {
        this.exams = exams;
        this.questions = questions;
        this.subjectNames = subjectNames;
        this.results = results;
        this.topics = topics;
    }

    /** Marks of one result over all its questions or those of one subject. */
    static final class Score {
        int total, attempted, correct, wrong, time;
        double score, max;
        final int[] levelTotal = new int[3], levelRight = new int[3], levelWrong = new int[3];

        double percent() {
            return max > 0 ? score * 100 / max : 0;
        }
    }

    JsonObject exam(JsonObject result) {
        return exams.get(result.get("assigned_exam_id").getAsString());
    }

    List<JsonObject> examQuestions(JsonObject exam) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : exam.getAsJsonArray("questions")) list.add(questions.get(id.getAsString()));
        return list;
    }

    private static String answer(JsonObject result, int i) {
        JsonElement a = result.getAsJsonArray("answers").get(i);
        return a.isJsonNull() ? null : a.getAsString();
    }

    private static int time(JsonObject result, int i) {
        return result.getAsJsonArray("times").get(i).getAsInt();
    }

    private static int level(JsonObject question) {
        for (int i = 0; i < LEVELS.length; i++) if (LEVELS[i].equals(question.get("level").getAsString())) return i;
        return 1;
    }

    /** The score of a result; subjectId null means all subjects. */
    Score score(JsonObject result, Integer subjectId) {
        JsonObject exam = exam(result);
        List<JsonObject> qs = examQuestions(exam);
        double mark = exam.get("mark").getAsDouble();
        double negative = exam.get("negative").getAsDouble();
        Score s = new Score();
        for (int i = 0; i < qs.size(); i++) {
            JsonObject q = qs.get(i);
            if (subjectId != null && q.get("subject_id").getAsInt() != subjectId) continue;
            int level = level(q);
            s.total++;
            s.max += mark;
            s.levelTotal[level]++;
            String given = answer(result, i);
            if (given == null) continue;
            s.attempted++;
            s.time += time(result, i);
            if (given.equals(q.get("answer").getAsString())) {
                s.correct++;
                s.score += mark;
                s.levelRight[level]++;
            } else {
                s.wrong++;
                s.score -= negative;
                s.levelWrong[level]++;
            }
        }
        return s;
    }

    List<Integer> subjectIds(JsonObject exam) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (JsonObject q : examQuestions(exam)) ids.add(q.get("subject_id").getAsInt());
        return new ArrayList<>(ids);
    }

    private List<JsonObject> resultsOfExam(String examId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : results) if (r.get("assigned_exam_id").getAsString().equals(examId)) list.add(r);
        return list;
    }

    /** The student's results, oldest first (by day, then by seed order). */
    List<JsonObject> resultsOfStudent(String studentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : results) if (r.get("student_id").getAsString().equals(studentId)) list.add(r);
        list.sort(Comparator.comparingInt(r -> r.get("day").getAsInt()));
        return list;
    }

    /** Each student's best score in the exam of this result. */
    private Map<String, Double> bestByStudent(JsonObject result, Integer subjectId) {
        Map<String, Double> best = new LinkedHashMap<>();
        for (JsonObject r : resultsOfExam(result.get("assigned_exam_id").getAsString())) {
            double s = score(r, subjectId).score;
            best.merge(r.get("student_id").getAsString(), s, Math::max);
        }
        return best;
    }

    /** The student's result just before this one (by day, then by seed order), or null. */
    private JsonObject previous(JsonObject result) {
        List<JsonObject> mine = resultsOfStudent(result.get("student_id").getAsString());
        int index = mine.indexOf(result);
        return index > 0 ? mine.get(index - 1) : null;
    }

    private double growth(JsonObject result, Integer subjectId) {
        JsonObject previous = previous(result);
        if (previous == null) return 0;
        if (subjectId != null && !subjectIds(exam(previous)).contains(subjectId)) return 0;
        return score(result, subjectId).percent() - score(previous, subjectId).percent();
    }

    private double percentile(JsonObject result, Integer subjectId) {
        Map<String, Double> best = bestByStudent(result, subjectId);
        double mine = score(result, subjectId).score;
        String me = result.get("student_id").getAsString();
        int below = 0;
        for (Map.Entry<String, Double> e : best.entrySet()) if (!e.getKey().equals(me) && e.getValue() < mine) below++;
        return best.isEmpty() ? 0 : below * 100.0 / best.size();
    }

    static String num(double value) {
        if (value == Math.rint(value)) return String.valueOf((long) value);
        return String.format(Locale.US, "%.2f", value).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    private static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static String duration(int seconds) {
        return (seconds / 60) + " min " + (seconds % 60) + " sec";
    }

    private static String performanceText(double percent) {
        if (percent >= 80) return "Excellent work!<br>Keep it up.";
        if (percent >= 60) return "Good performance.<br>Revise the questions you missed.";
        if (percent >= 40) return "Average performance.<br>Focus on your weak topics.";
        return "Needs improvement.<br>Practise the basics again.";
    }

    private static int levelPercent(Score s, int level) {
        return s.levelTotal[level] == 0 ? 0 : Math.round(s.levelRight[level] * 100f / s.levelTotal[level]);
    }

    /** ViewReportResponse: the marks sheet of a result. */
    JsonObject report(JsonObject result, JsonObject student, String groupName) {
        JsonObject exam = exam(result);
        Score s = score(result, null);
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("exam_name", exam.get("exam_name").getAsString());
        o.addProperty("exam_duration", exam.get("duration").getAsInt());
        o.addProperty("exam_status", "Completed");
        o.addProperty("group_name", groupName);
        o.addProperty("stu_name", student.get("first_name").getAsString() + " " + student.get("last_name").getAsString());
        o.addProperty("stu_email", student.get("email").getAsString());
        o.addProperty("stu_mobile", student.get("mobile_number").getAsString());
        o.addProperty("stu_address", student.get("address").getAsString());
        o.addProperty("stu_enrollment", student.get("enrollment").getAsString());
        o.addProperty("total_get_marks", num(s.score));
        o.addProperty("total_marks", (int) s.max);
        o.addProperty("total_time", s.time);
        JsonArray subjects = new JsonArray();
        for (int id : subjectIds(exam)) {
            JsonObject sub = new JsonObject();
            sub.addProperty("subject_name", subjectNames.get(id));
            sub.addProperty("subject_mark", num(score(result, id).score));
            subjects.add(sub);
        }
        o.add("subject_data", subjects);
        return o;
    }

    /** OVerallRes: the overall performance in a result. */
    JsonObject overall(JsonObject result) {
        JsonObject exam = exam(result);
        Score s = score(result, null);
        Map<String, Double> best = bestByStudent(result, null);
        String me = result.get("student_id").getAsString();
        double topper = best.values().stream().mapToDouble(Double::doubleValue).max().orElse(s.score);
        double average = best.values().stream().mapToDouble(Double::doubleValue).average().orElse(s.score);
        int rank = 1;
        for (Map.Entry<String, Double> e : best.entrySet()) if (!e.getKey().equals(me) && e.getValue() > s.score) rank++;

        JsonObject p = new JsonObject();
        p.addProperty("exam_name", exam.get("exam_name").getAsString());
        p.addProperty("growth", num(round2(growth(result, null))));
        p.addProperty("overall_performance", num(round2(s.percent())));
        p.addProperty("performance_text", performanceText(s.percent()));
        p.addProperty("time_taken", duration(s.time));
        p.addProperty("total_score", num(s.score) + " / " + num(s.max));
        p.addProperty("attempted", s.attempted + " / " + s.total);
        p.addProperty("total_question_attempteed", s.attempted);
        p.addProperty("un_question_attempteed", s.total - s.attempted);
        p.addProperty("correct", s.correct);
        p.addProperty("incorrect", s.wrong);
        p.addProperty("score_individual", (int) Math.round(s.score));
        p.addProperty("score_total", num(s.max));
        p.addProperty("topper", (int) Math.round(topper));
        p.addProperty("average", (float) round2(average));
        p.addProperty("you", (int) Math.round(s.score));
        p.addProperty("total_marks", (int) s.max);
        p.addProperty("total_student", best.size());
        p.addProperty("your_rank", rank);
        p.addProperty("easy", levelPercent(s, 0));
        p.addProperty("moderate", levelPercent(s, 1));
        p.addProperty("tough", levelPercent(s, 2));
        p.addProperty("topper_mark", (float) topper);
        p.addProperty("right_answers_easy", s.levelRight[0]);
        p.addProperty("right_answers_moderate", s.levelRight[1]);
        p.addProperty("right_answers_tough", s.levelRight[2]);
        p.addProperty("wrong_answers_easy", s.levelWrong[0]);
        p.addProperty("wrong_answers_moderate", s.levelWrong[1]);
        p.addProperty("wrong_answers_tough", s.levelWrong[2]);
        p.addProperty("overallPercentile", num(round2(percentile(result, null))));

        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        JsonArray data = new JsonArray();
        data.add(p);
        o.add("data", data);
        // Speed: questions attempted per minute; accuracy: share of attempted questions answered right.
        o.addProperty("calculateSpeed", s.time == 0 ? 0f : (float) round2(s.attempted * 60.0 / s.time));
        o.addProperty("calculateAccuracy", s.attempted == 0 ? 0f : (float) round2(s.correct * 100.0 / s.attempted));
        o.addProperty("message", "Overall analysis");
        return o;
    }

    /** SubjectRes: each subject of the exam with the share of its marks the student scored. */
    JsonObject subjects(JsonObject result) {
        JsonArray data = new JsonArray();
        for (int id : subjectIds(exam(result))) {
            Score s = score(result, id);
            JsonObject sub = new JsonObject();
            sub.addProperty("subject_name", subjectNames.get(id));
            sub.addProperty("percentage", (float) round2(Math.max(0, s.percent())));
            sub.addProperty("subject_id", id);
            sub.addProperty("total_subject_question", s.total);
            sub.addProperty("sub_total_mark", (int) s.max);
            data.add(sub);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.add("data", data);
        o.addProperty("message", "Subject analysis");
        return o;
    }

    /** SubjectSingleRes: one subject's performance and the topics to work on, or null if the exam has no such subject. */
    JsonObject subject(JsonObject result, int subjectId) {
        JsonObject exam = exam(result);
        if (!subjectIds(exam).contains(subjectId)) return null;
        Score s = score(result, subjectId);
        JsonObject r = new JsonObject();
        r.addProperty("attempted", s.attempted);
        r.addProperty("easy", String.valueOf(levelPercent(s, 0)));
        r.addProperty("moderate", String.valueOf(levelPercent(s, 1)));
        r.addProperty("tough", String.valueOf(levelPercent(s, 2)));
        r.addProperty("right_answers", String.valueOf(s.correct));
        r.addProperty("sub_total_mark", num(s.max));
        r.addProperty("subject_id", String.valueOf(subjectId));
        r.addProperty("subject_name", subjectNames.get(subjectId));
        r.addProperty("subject_wise_analysis", num(round2(s.percent())));
        r.addProperty("performance_text", performanceText(s.percent()));
        r.addProperty("total_attempted_question", s.attempted + " / " + s.total);
        r.addProperty("total_growth", (int) Math.round(growth(result, subjectId)));
        r.addProperty("total_score", num(s.score) + " / " + num(s.max));
        r.addProperty("total_time_taken", duration(s.time));
        r.addProperty("wrong_answers", s.wrong);
        r.addProperty("sub_overall_percentile", num(round2(percentile(result, subjectId))));
        r.addProperty("right_easy", s.levelRight[0]);
        r.addProperty("right_moderate", s.levelRight[1]);
        r.addProperty("right_tough", s.levelRight[2]);
        r.addProperty("wrong_easy", s.levelWrong[0]);
        r.addProperty("wrong_moderat", s.levelWrong[1]);
        r.addProperty("wrong_tough", s.levelWrong[2]);

        // Topics to focus on: those of this subject's questions the student missed or got wrong.
        Set<String> weak = new LinkedHashSet<>();
        List<JsonObject> qs = examQuestions(exam);
        for (int i = 0; i < qs.size(); i++) {
            JsonObject q = qs.get(i);
            if (q.get("subject_id").getAsInt() != subjectId) continue;
            String given = answer(result, i);
            if (given == null || !given.equals(q.get("answer").getAsString())) weak.add(q.get("topic").getAsString());
        }
        JsonArray topicList = new JsonArray();
        for (String t : weak) {
            JsonObject topic = new JsonObject();
            topic.addProperty("topic_name", t);
            topic.addProperty("topic_description", topics.has(t) ? topics.get(t).getAsString() : "");
            topicList.add(topic);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        JsonArray data = new JsonArray();
        data.add(r);
        o.add("subject_data", data);
        o.add("subject_topic", topicList);
        o.addProperty("message", "Subject report");
        return o;
    }

    /** Every question of the result's exam, with the student's answer and how all students did. */
    JsonArray questionList(JsonObject result) {
        JsonArray list = new JsonArray();
        List<JsonObject> qs = examQuestions(exam(result));
        for (int i = 0; i < qs.size(); i++) list.add(question(result, i));
        return list;
    }

    /** The index of a question in the result's exam, or -1. */
    int questionIndex(JsonObject result, String questionId) {
        List<JsonObject> qs = examQuestions(exam(result));
        for (int i = 0; i < qs.size(); i++) if (qs.get(i).get("question_id").getAsString().equals(questionId)) return i;
        return -1;
    }

    /** Question: one question of the result's exam. */
    JsonObject question(JsonObject result, int index) {
        JsonObject exam = exam(result);
        JsonObject q = examQuestions(exam).get(index);
        String correct = q.get("answer").getAsString();
        List<JsonObject> all = resultsOfExam(exam.get("assigned_exam_id").getAsString());
        // Students who sat the exam, tried this question, answered it right (each student counted once).
        Set<String> appeared = new LinkedHashSet<>(), tried = new LinkedHashSet<>(), right = new LinkedHashSet<>();
        int attempts = 0, timeSum = 0;
        JsonObject topper = null;
        double topperScore = Double.NEGATIVE_INFINITY;
        for (JsonObject r : all) {
            String student = r.get("student_id").getAsString();
            appeared.add(student);
            String given = answer(r, index);
            if (given != null) {
                tried.add(student);
                attempts++;
                timeSum += time(r, index);
                if (given.equals(correct)) right.add(student);
            }
            double s = score(r, null).score;
            if (s > topperScore) {
                topperScore = s;
                topper = r;
            }
        }
        String mine = answer(result, index);
        int myTime = mine == null ? 0 : time(result, index);
        int topperTime = topper == null || answer(topper, index) == null ? 0 : time(topper, index);
        int diff = myTime - topperTime;
        String vsTopper = diff == 0 ? "Same time as the topper"
                : Math.abs(diff) + " sec " + (diff > 0 ? "more" : "less") + " than the topper";

        JsonObject o = new JsonObject();
        o.addProperty("question_id", q.get("question_id").getAsString());
        o.addProperty("answer", correct);
        o.addProperty("time_taken_than_topper", vsTopper);
        o.addProperty("average_time", String.valueOf(attempts == 0 ? 0 : Math.round((float) timeSum / attempts)));
        o.addProperty("explanation_answer", q.get("explanation").getAsString());
        o.addProperty("question", q.get("question").getAsString());
        o.addProperty("question_level", q.get("level").getAsString());
        o.addProperty("question_subject", subjectNames.get(q.get("subject_id").getAsInt()));
        o.addProperty("question_type", q.get("type").getAsString());
        o.addProperty("student_answer", mine == null ? "Not attempted" : mine);
        o.addProperty("student_appeared", String.valueOf(appeared.size()));
        o.addProperty("student_attempt", String.valueOf(tried.size()));
        o.addProperty("answered_correctly", String.valueOf(right.size()));
        o.addProperty("total_time", myTime);
        o.add("options", q.getAsJsonArray("options").deepCopy());
        return o;
    }

    /** ExamRes entries: the student's last five results, oldest first, with the marks scored. */
    JsonArray lastFive(String studentId) {
        List<JsonObject> mine = resultsOfStudent(studentId);
        JsonArray data = new JsonArray();
        for (JsonObject r : mine.subList(Math.max(0, mine.size() - 5), mine.size())) {
            JsonObject e = new JsonObject();
            String name = exam(r).get("exam_name").getAsString();
            if (r.get("attempt").getAsInt() > 1) name += " #" + r.get("attempt").getAsInt();
            e.addProperty("exam_name", name);
            e.addProperty("total_marks", num(score(r, null).score));
            data.add(e);
        }
        return data;
    }
}
