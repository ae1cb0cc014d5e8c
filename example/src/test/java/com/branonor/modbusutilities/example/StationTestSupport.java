package com.branonor.modbusutilities.example;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Runs command lines on an example station and hands back what they printed. */
public class StationTestSupport
{
  public final ExampleStation station = new ExampleStation("test");

  public String run(String... lines)
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintStream out = new PrintStream(bytes, true);
    for (String l : lines) station.exec(l, out);
    return bytes.toString();
  }
}
