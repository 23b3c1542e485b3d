package peldatra.megalibreria.flowtext.data;

/**
 * The format of a text fragment.
 */
public class FragmentFormat
{

}
