package ir.welveto.store.infrastructure;

public final class R {
  private R() {}
}
