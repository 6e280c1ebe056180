/*
 * A question and its answer, both mutable and empty until set.
 */
package splash

class QuizQuestion {
    var question: String = ""
    var answer: String = ""
}
