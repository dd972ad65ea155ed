public class AnimationTableB
{
	public static final int[][] table = {
	};
}
