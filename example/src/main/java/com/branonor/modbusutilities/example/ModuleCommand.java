package com.branonor.modbusutilities.example;

import com.tridium.modbusCore.BModbusDevice;
import oasio.OasIoModules;

/**
 * The host's hand on the simulated OAS I/O modules:
 * {@code module <devicePath> reg <n> [value]} reads or sets register n of the module at the
 * device's network and address, as the module's own inputs would.
 */
public final class ModuleCommand
{
  private ModuleCommand() {}

  static
  {
    ExampleStation.register("module", (station, args, out) -> {
      if (!(station.lookup(args[0]) instanceof BModbusDevice) || !"reg".equals(args[1]))
        throw new IllegalArgumentException("usage: module <devicePath> reg <n> [value]");
      BModbusDevice d = (BModbusDevice) station.lookup(args[0]);
      if (!OasIoModules.answers(d.getDeviceAddress()))
        throw new IllegalArgumentException("no module answers at address " + d.getDeviceAddress());
      int reg = Integer.parseInt(args[2]);
      if (args.length > 3) OasIoModules.write(d.getNetwork(), d.getDeviceAddress(), reg, Integer.parseInt(args[3]));
      Integer v = OasIoModules.read(d.getNetwork(), d.getDeviceAddress(), reg);
      out.println("module " + args[0] + " reg " + reg + " = " + v + (v > Short.MAX_VALUE ? " (signed " + (short) v.intValue() + ")" : ""));
    });
  }
}
