/* Stand-in for the OAS I/O modules (written for this project, not the real devices): a plain register memory. */
package oasio;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The OAS I/O modules on the networks: a plain memory of 16-bit registers per network and device
 * address, nothing more. A write stores, a read returns what is stored (0 until set). A module
 * answers at the Modbus unit addresses 1..247; at any other address nothing answers.
 */
public final class OasIoModules
{
  private OasIoModules() {}

  private static final Map<Object, Map<Integer, Map<Integer, Integer>>> MEMORY = new IdentityHashMap<>();

  public static boolean answers(int address) { return address >= 1 && address <= 247; }

  /** The register as an unsigned 16-bit value, or null when no module answers at the address. */
  public static synchronized Integer read(Object network, int address, int register)
  {
    if (!answers(address)) return null;
    return module(network, address).getOrDefault(register, 0);
  }

  /** Stores the low 16 bits of value; false when no module answers at the address. */
  public static synchronized boolean write(Object network, int address, int register, int value)
  {
    if (!answers(address)) return false;
    module(network, address).put(register, value & 0xFFFF);
    return true;
  }

  private static Map<Integer, Integer> module(Object network, int address)
  {
    return MEMORY.computeIfAbsent(network, n -> new HashMap<>()).computeIfAbsent(address, a -> new HashMap<>());
  }
}
