import org.pcap4j.util.NifSelector;

/*Chooses the capture interface: lists the interfaces and reads the number typed ('q' gives none)
 * */
public class NifSelector2 extends NifSelector
{
}
