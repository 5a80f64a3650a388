/**
 * Holds a phrase string and its integer score, both set by the constructor.
 */
class KeyPhrase {
	String kp;
	int score;
	public KeyPhrase(String kp, int score){
		this.kp = kp;
		this.score = score;
	}
}
